// Stand-in for Residence's FlagPermissions: the flags that plug-ins registered, and one residence's flag values.
package com.bekvon.bukkit.residence.protection;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FlagPermissions {
	private static final Set<String> registered = new HashSet<String>();
	private final Map<String, Boolean> flags = new HashMap<String, Boolean>();

	public static void addResidenceOnlyFlag(String flag) {
		registered.add(flag);
	}

	public boolean has(String flag, boolean def) {
		Boolean value = flags.get(flag);
		return value == null ? def : value;
	}

	/** Refuses, with false, a flag that no plug-in registered. */
	public boolean setFlag(String flag, boolean value) {
		if (!registered.contains(flag)) {
			return false;
		}
		flags.put(flag, value);
		return true;
	}
}
