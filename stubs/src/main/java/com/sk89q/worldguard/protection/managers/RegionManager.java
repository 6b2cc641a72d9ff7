// Stand-in for WorldGuard's RegionManager: one world's regions by id.
package com.sk89q.worldguard.protection.managers;

import java.util.LinkedHashMap;
import java.util.Map;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public class RegionManager {
	private final Map<String, ProtectedRegion> regions = new LinkedHashMap<String, ProtectedRegion>();

	public Map<String, ProtectedRegion> getRegions() {
		return regions;
	}

	/**
	 * Exact-case lookup; WorldGuard itself lower-cases region ids.
	 */
	public ProtectedRegion getRegion(String id) {
		return regions.get(id);
	}
}
