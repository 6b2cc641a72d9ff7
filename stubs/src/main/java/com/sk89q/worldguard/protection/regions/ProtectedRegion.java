// Stand-in for WorldGuard's region: a box of blocks between two corners. The Residence stand-in uses it for its boxes too.
package com.sk89q.worldguard.protection.regions;

public class ProtectedRegion {
	private final int[] min = new int[3];
	private final int[] max = new int[3];

	/** The corners x1 y1 z1 x2 y2 z2 are the six words of args from the index first on. */
	public ProtectedRegion(String[] args, int first) {
		for (int i = 0; i < 3; i++) {
			int a = Integer.parseInt(args[first + i]);
			int b = Integer.parseInt(args[first + i + 3]);
			min[i] = Math.min(a, b);
			max[i] = Math.max(a, b);
		}
	}

	public boolean contains(int x, int y, int z) {
		return x >= min[0] && x <= max[0] && y >= min[1] && y <= max[1] && z >= min[2] && z <= max[2];
	}
}
