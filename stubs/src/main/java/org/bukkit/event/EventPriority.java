// Stand-in for Bukkit's EventPriority. The stand-in calls handlers in the order they were registered.
package org.bukkit.event;

public enum EventPriority {
	NORMAL, HIGH
}
