// Stand-in for the WorldGuard plug-in: region managers by world name, and its console command "rg define".
package com.sk89q.worldguard.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public class WorldGuardPlugin extends JavaPlugin {
	private final Map<String, RegionManager> managers = new HashMap<String, RegionManager>();

	public RegionManager getRegionManager(World world) {
		return getRegionManager(world.getName());
	}

	private RegionManager getRegionManager(String world) {
		return managers.computeIfAbsent(world, name -> new RegionManager());
	}

	/** rg define <id> <world> <x1> <y1> <z1> <x2> <y2> <z2> adds a box region. */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (!label.equals("rg") || args.length != 9 || !args[0].equals("define")) {
			return false;
		}
		getRegionManager(args[2]).getRegions().put(args[1], new ProtectedRegion(args, 3));
		sender.sendMessage("Region " + args[1] + " defined");
		return true;
	}
}
