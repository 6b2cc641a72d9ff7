// Stand-in for CraftBukkit's server of version v1_7_R4: worlds, item entities, plug-ins, ticks, and the console's lines.
package org.bukkit.craftbukkit.v1_7_R4;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Item;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

import com.bekvon.bukkit.residence.Residence;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

public class CraftServer implements Server {
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, CraftWorld> worlds = new HashMap<String, CraftWorld>();
	private final List<Item> items = new ArrayList<Item>();

	/** The console has every permission and prints its messages without colour codes. */
	private final CommandSender console = new CommandSender() {
		public boolean hasPermission(String permission) {
			return true;
		}

		public void sendMessage(String message) {
			System.out.println(message.replaceAll("\u00a7.", ""));
		}
	};

	/** Registers the named stand-ins (WorldGuard, Residence), then loads and enables the plug-in that plugin.yml names. */
	public CraftServer(String... standIns) throws Exception {
		new File("plugins").mkdir();
		for (String name : standIns) {
			if (name.equals("WorldGuard")) {
				load(new WorldGuardPlugin(), name);
			} else if (name.equals("Residence")) {
				load(new Residence(), name);
			}
		}
		// plugin.yml's top-level "name: value" lines read as properties.
		Properties yml = new Properties();
		yml.load(CraftServer.class.getResourceAsStream("/plugin.yml"));
		load((JavaPlugin) Class.forName(yml.getProperty("main")).newInstance(), yml.getProperty("name"));
	}

	private void load(JavaPlugin plugin, String name) {
		plugin.init(this, name);
		pluginManager.plugins.put(name, plugin);
		plugin.setEnabled(true);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	/** The world of that name, made on first mention. */
	public CraftWorld getWorld(String name) {
		// Bukkit's getWorld gives null for an unknown name, while this stub creates the world.
		return worlds.computeIfAbsent(name, CraftWorld::new);
	}

	/** Runs one console line. */
	public void dispatch(String line) throws Exception {
		String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		switch (words[0]) {
		case "setblock":
			block(args).setType(Material.valueOf(args[4]));
			break;
		case "block":
			Block block = block(args);
			System.out.println(block.getType() + ":" + block.getData());
			break;
		case "drop":
			Location location = new Location(getWorld(args[0]), Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]));
			Item item = new Item(location, new ItemStack(Material.valueOf(args[4]), Integer.parseInt(args[6]), Short.parseShort(args[5])));
			items.add(item);
			pluginManager.callEvent(new ItemSpawnEvent(item));
			break;
		case "tick":
			for (int i = Integer.parseInt(args[0]); i > 0; i--) {
				scheduler.tick();
			}
			break;
		case "items":
			for (Item each : items) {
				ItemStack stack = each.getItemStack();
				if (each.isValid()) {
					System.out.println(each.getLocation() + " " + stack.getType() + ":" + stack.getDurability() + " x" + stack.getAmount());
				}
			}
			break;
		default:
			for (JavaPlugin plugin : pluginManager.plugins.values()) {
				// Bukkit routes a command only to the plug-in declaring it; here each enabled
				// plug-in is tried in load order until one returns true.
				if (plugin.isEnabled() && plugin.onCommand(console, new Command(words[0]), words[0], args)) {
					return;
				}
			}
			System.out.println("Unknown command");
		}
	}

	private Block block(String[] args) {
		return getWorld(args[0]).getBlockAt(Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]));
	}

	/** Disables the plug-ins. */
	public void stop() {
		for (JavaPlugin plugin : pluginManager.plugins.values()) {
			plugin.setEnabled(false);
		}
	}
}
