// Stand-in for Bukkit's Plugin: the type a plug-in is known by.
package org.bukkit.plugin;

public interface Plugin {
}
