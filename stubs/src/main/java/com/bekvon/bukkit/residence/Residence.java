// Stand-in for the Residence plug-in: residences (a box of a world, with flags), and its console commands "res create" and "res set".
package com.bekvon.bukkit.residence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

import com.bekvon.bukkit.residence.protection.FlagPermissions;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public class Residence extends JavaPlugin {
	private static class Claim {
		String world;
		ProtectedRegion area;
		FlagPermissions flags = new FlagPermissions();
	}

	private static final Map<String, Claim> claims = new LinkedHashMap<String, Claim>();

	/** The flags of the residence holding that place, or null. */
	public static FlagPermissions getPermsByLoc(Location loc) {
		for (Claim claim : claims.values()) {
			if (claim.world.equals(loc.getWorld().getName()) && claim.area.contains(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ())) {
				return claim.flags;
			}
		}
		return null;
	}

	/** res create <name> <world> <x1> <y1> <z1> <x2> <y2> <z2>, and res set <name> <flag> <true|false>. */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (!label.equals("res") || args.length < 4) {
			return false;
		}
		if (args[0].equals("create") && args.length == 9) {
			Claim claim = new Claim();
			claim.world = args[2];
			claim.area = new ProtectedRegion(args, 3);
			claims.put(args[1], claim);
			sender.sendMessage("Residence " + args[1] + " created");
		} else if (args[0].equals("set") && args.length == 4) {
			Claim claim = claims.get(args[1]);
			if (claim == null) {
				sender.sendMessage("No residence " + args[1]);
			} else if (claim.flags.setFlag(args[2], Boolean.parseBoolean(args[3]))) {
				sender.sendMessage("Flag " + args[2] + " set to " + args[3]);
			} else {
				sender.sendMessage("Invalid flag " + args[2]);
			}
		} else {
			return false;
		}
		return true;
	}
}
