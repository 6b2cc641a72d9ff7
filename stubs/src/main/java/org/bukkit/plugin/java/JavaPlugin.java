// Stand-in for Bukkit's JavaPlugin: a plug-in's server, logger, data folder and enabled state.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class JavaPlugin implements Plugin {
	private Server server;
	private String name;
	private boolean enabled;

	/** Called by the server once it has made the plug-in. */
	public void init(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public Server getServer() {
		return server;
	}

	public Logger getLogger() {
		return Logger.getLogger(name);
	}

	public File getDataFolder() {
		return new File("plugins", name);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled) {
				onEnable();
			} else {
				onDisable();
			}
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
