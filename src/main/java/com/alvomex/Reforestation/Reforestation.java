/*
 * Turns dropped plant items, such as saplings, into placed blocks where they land. onEnable finds
 * server internals by reflection, writes a default reforestation.xml if none exists, parses it
 * into static settings and schedules run on the main thread. onSaplingDrop records each dropped
 * item that matches a configured entry in liveSaplings. On each run, check takes entries whose
 * spot is air above a non-empty block, plants the block if the server's placement test and
 * canReplant allow it, and uses up one item. The command toggles the repeating task through the
 * task id.
 */
package com.alvomex.Reforestation;

import com.bekvon.bukkit.residence.Residence;
import com.bekvon.bukkit.residence.protection.FlagPermissions;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Reforestation extends JavaPlugin implements Runnable, Listener {

	/**
	 * Resolved in onEnable from the server's package name and used only through reflection.
	 */
	private Class<?> blockClass;
	private Class<?> worldClass;
	private Class<?> craftWorldClass;
	
	/**
	 * Static method invoked with a null receiver and a material id; its result is the receiver
	 * passed to blockCanPlace.
	 */
	private Method blockGetBlockFromID;
	private Method blockCanPlace;
	
	/**
	 * Scheduler id of the repeating task, or -1 while it is not running; onCommand tests this
	 * value to tell on from off.
	 */
	public int task;
	
	public static boolean autoEnable;
	public static boolean useResidence;
	public static boolean useWorldGuard;
	public static long tickDelay;
	/**
	 * Parsed plant entries in document order; onSaplingDrop uses the first entry whose item and
	 * itemMeta match.
	 */
	public static VanillaItemStack[] saplings;
	public static String[] disabledWorlds;
	/**
	 * Key is a trimmed, lowercased world name; value is lowercased region names without
	 * duplicates.
	 */
	public static HashMap<String, List<String>> disabledRegions;
	/**
	 * Dropped item entities waiting to be planted, filled by onSaplingDrop and pruned by check;
	 * the concurrent map allows puts while check iterates.
	 */
	public static ConcurrentHashMap<Item, VanillaItemStack> liveSaplings;
	
	public static final String PLANT_NODE = "plant"; //XML node for plant elements
	public static final String NAME_ATTR = "name"; //The attribute of the plant node for an entry name
	public static final String ITEM_NAME_NODE = "itemName"; //XML node for the name of the item
	public static final String ITEM_META_NODE = "itemMeta"; //XML node for the item metadata
	public static final String BLOCK_NAME_NODE = "blockName"; //XML node for the name of the block
	public static final String BLOCK_META_NODE = "blockMeta"; //XML node for the block metadata
	public static final String TICK_DELAY_NODE = "tickDelay"; //XML node for the tick delay
	public static final String AUTO_ENABLE_NODE = "autoEnable"; //XML node for the auto enable
	public static final String DISABLED_NODE = "disabled"; //XML node parent for disabled zones
	public static final String DISABLED_TYPE_ATTR = "type"; //Attribute for the type of zone to be disabled
	public static final String DISABLED_WORLD_NODE = "world"; //XML node for a disabled world
	public static final String DISABLED_REGION_NODE = "region"; //XML node for a disabled region
	
	public static final String RESIDENCE_FLAG = "autoplant"; //The flag used for disabling residence
	
	public void onEnable() {
		// Takes the package segment just above the server class, e.g. "a.b.abc.CraftServer"
		// becomes "a.b.abc" and then "abc".
		String version = getServer().getClass().getName();
		version = version.substring(0, version.lastIndexOf('.'));
		version = version.substring(version.lastIndexOf('.')+1);
		
		try {
			// On failure here or in the next two lookups the plugin disables itself and returns
			// before the maps, listener or task are set up.
			blockClass = Class.forName("net.minecraft.server." + version + ".Block");
			worldClass = Class.forName("net.minecraft.server." + version + ".World");
			craftWorldClass = Class.forName("org.bukkit.craftbukkit." + version + ".CraftWorld");
		} catch (Exception e) {
			getLogger().severe("Could not find Minecraft base classes! Assumed version: '" + version + "' Server class: '" + getServer().getClass().getName() + "'");
			setEnabled(false);
			return;
		}
		
		try {
			blockGetBlockFromID = blockClass.getMethod("e", int.class);
		} catch (Exception e) {
			getLogger().severe("Could not find Minecraft block method '" + blockClass.getCanonicalName() + ".e(int)'");
			setEnabled(false);
			return;
		}
		
		try {
			blockCanPlace = blockClass.getMethod("canPlace", worldClass, int.class, int.class, int.class);
		} catch (Exception e) {
			getLogger().severe("Could not find Minecraft block method '" + blockClass.getCanonicalName() + ".canPlace(" + worldClass.getCanonicalName() + ", int, int, int)'");
			setEnabled(false);
			return;
		}

		// Created before parsing so the disabled-region loop below can fill disabledRegions.
		liveSaplings = new ConcurrentHashMap<Item, VanillaItemStack>();
		disabledRegions = new HashMap<String, List<String>>();
		
		if(getServer().getPluginManager().getPlugin("Residence") != null) {
			useResidence = true;
			// Registered as a residence-only flag; canReplant reads it with a default of true.
			FlagPermissions.addResidenceOnlyFlag(RESIDENCE_FLAG);
			getLogger().info("Residence support has been enabled");
		} else {
			useResidence = false;
			getLogger().info("Residence not found, ignoring support");
		}
		
		if(getServer().getPluginManager().getPlugin("WorldGuard") != null) {
			useWorldGuard = true;
			getLogger().info("WorldGuard support has been enabled");
		} else {
			useWorldGuard = false;
			getLogger().info("WorldGuard not found, ignoring support");
		}
		
		File reforestationXml = new File(getDataFolder(), "reforestation.xml");
		
		// The default file is written only when none exists, so an edited config is never
		// overwritten; mkdir creates only the data folder itself.
		if(!reforestationXml.exists()) {
			try {
				reforestationXml.getParentFile().mkdir();
				reforestationXml.createNewFile();
				
				List<String> contents = new ArrayList<String>();
				
				contents.add("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				contents.add("<reforestation>");
				
				contents.add("\t<!-- You can toggle whether the plugin is enabled or not using the command \"/reforestation [on|off]\" in game, but this controls if it's enabled on startup -->");
				contents.add("\t<autoEnable>true</autoEnable>");
				
				contents.add("\t<!-- This is how long the plugin waits to see if it can plant saplings. 1 second = 20 ticks -->");
				contents.add("\t<tickDelay>200</tickDelay>");
				contents.add("\t");
				
				contents.add("\t<!-- The following shows how to disable certain worlds");
				contents.add("\t<" + DISABLED_NODE + " " + DISABLED_TYPE_ATTR + "=\"world\">");
				contents.add("\t\t<" + DISABLED_WORLD_NODE + ">name_of_world_to_disable</" + DISABLED_WORLD_NODE + ">");
				contents.add("\t</" + DISABLED_NODE + ">");
				contents.add("\t-->");
				contents.add("\t");
				
				contents.add("\t<!-- This shows how to disable certain WorldGuard regions");
				contents.add("\t<" + DISABLED_NODE + " " + DISABLED_TYPE_ATTR + "=\"region\">");
				contents.add("\t\t<" + DISABLED_WORLD_NODE + ">world_that_region_is_in</" + DISABLED_WORLD_NODE + ">");
				contents.add("\t\t<" + DISABLED_REGION_NODE + ">name_of_region_to_disable</" + DISABLED_REGION_NODE + ">");
				contents.add("\t</" + DISABLED_NODE + ">");
				contents.add("\t-->");
				
				contents.add("\t<!-- If you want to disable Residence regions, then make sure the flag \"" + RESIDENCE_FLAG + "\" is disabled in the region -->\n");
				
				contents.add("\t<" + PLANT_NODE + " " + NAME_ATTR + "=\"Oak\">");
				// Writes the enum constant name, the same form Material.getMaterial reads back
				// during parsing.
				contents.add("\t\t<" + ITEM_NAME_NODE + ">" + Material.SAPLING + "</" + ITEM_NAME_NODE + ">");
				contents.add("\t</" + PLANT_NODE + ">");
				
				contents.add("\t<" + PLANT_NODE + " " + NAME_ATTR + "=\"Spruce\">");
				contents.add("\t\t<" + ITEM_NAME_NODE + ">" + Material.SAPLING + "</" + ITEM_NAME_NODE + ">");
				contents.add("\t\t<" + ITEM_META_NODE + ">1</" + ITEM_META_NODE + ">");
				contents.add("\t</" + PLANT_NODE + ">");
				
				contents.add("\t<" + PLANT_NODE + " " + NAME_ATTR + "=\"Birch\">");
				contents.add("\t\t<" + ITEM_NAME_NODE + ">" + Material.SAPLING + "</" + ITEM_NAME_NODE + ">");
				contents.add("\t\t<" + ITEM_META_NODE + ">2</" + ITEM_META_NODE + ">");
				contents.add("\t</" + PLANT_NODE + ">");
				
				contents.add("\t<" + PLANT_NODE + " " + NAME_ATTR + "=\"Jungle\">");
				contents.add("\t\t<" + ITEM_NAME_NODE + ">" + Material.SAPLING + "</" + ITEM_NAME_NODE + ">");
				contents.add("\t\t<" + ITEM_META_NODE + ">3</" + ITEM_META_NODE + ">");
				contents.add("\t</" + PLANT_NODE + ">");
				
				contents.add("\t<" + PLANT_NODE + " " + NAME_ATTR + "=\"Acacia\">");
				contents.add("\t\t<" + ITEM_NAME_NODE + ">" + Material.SAPLING + "</" + ITEM_NAME_NODE + ">");
				contents.add("\t\t<" + ITEM_META_NODE + ">4</" + ITEM_META_NODE + ">");
				contents.add("\t</" + PLANT_NODE + ">");
				
				contents.add("\t<" + PLANT_NODE + " " + NAME_ATTR + "=\"Dark Oak\">");
				contents.add("\t\t<" + ITEM_NAME_NODE + ">" + Material.SAPLING + "</" + ITEM_NAME_NODE + ">");
				contents.add("\t\t<" + ITEM_META_NODE + ">5</" + ITEM_META_NODE + ">");
				contents.add("\t</" + PLANT_NODE + ">");
				
				contents.add("\t<!-- Below is an example of how you would add items that plant different blocks");
				contents.add("\tYou can specifiy the blockName and blockMeta nodes to customize which block is placed");
				contents.add("\tBy default the block and metadata used are the same as the item's");
				contents.add("\t<" + PLANT_NODE + " " + NAME_ATTR + "=\"Wheat Seeds\">");
				contents.add("\t\t<" + ITEM_NAME_NODE + ">" + Material.SEEDS + "</" + ITEM_NAME_NODE + ">");
				contents.add("\t\t<" + BLOCK_NAME_NODE + ">" + Material.CROPS + "</" + BLOCK_NAME_NODE + ">");
				contents.add("\t</" + PLANT_NODE + ">");
				contents.add("\t-->");
				
				contents.add("</reforestation>");
				
				writeToFile(reforestationXml, contents);
				
			} catch (Exception e) {
				getLogger().severe("Cannot create file at " + reforestationXml.getAbsolutePath());
				e.printStackTrace();
			}
		}
		
		// Entries are collected into local lists and published to the static arrays after the try,
		// so a parse error still leaves whatever was gathered before it.
		NodeList nodes;
		List<String> worldList = new ArrayList<String>();
		List<VanillaItemStack> saplingList = new ArrayList<VanillaItemStack>();
		
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			//Do not resolve external entities in the config file
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(reforestationXml);
			
			doc.getDocumentElement().normalize();
			// getElementsByTagName matches at any depth, so plant elements need not be direct
			// children of the root.
			nodes = doc.getElementsByTagName(PLANT_NODE);
			for(int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if(node.getNodeType() != Element.ELEMENT_NODE) continue;
				Element element = (Element)node;
				
				// The name is used only in log messages.
				String name = element.hasAttribute(NAME_ATTR) ? element.getAttribute(NAME_ATTR) : null;
				String sItemName = getValue(ITEM_NAME_NODE, element);
				String sItemMeta = getValue(ITEM_META_NODE, element);
				String sBlockName = getValue(BLOCK_NAME_NODE, element);
				String sBlockMeta = getValue(BLOCK_META_NODE, element);
				
				try {
					// An unknown or missing item name leaves item null and hits the first error
					// branch; metadata is parsed as a byte, so a value such as "300" throws and
					// skips only this entry.
					Material item = sItemName == null ? null : Material.getMaterial(sItemName.trim());
					short itemMeta = sItemMeta == null ? 0 : Byte.parseByte(sItemMeta.trim());
					// Block and block metadata default to the item's; e.g. an entry with itemName
					// SEEDS and blockName CROPS gives block CROPS with blockMeta 0.
					Material block = sBlockName == null ? item : Material.getMaterial(sBlockName.trim());
					short blockMeta = sBlockMeta == null ? itemMeta : Byte.parseByte(sBlockMeta.trim());
					
					if(item == null) {
						getLogger().severe("The item material " + sItemName + " from the entry " + name + " is not a valid item material");
					} else if (block == null || !block.isBlock()) {
						getLogger().severe("The block material " + sBlockName + " from the entry " + name + " is not a valid block material");
					} else if (blockMeta < 0 || blockMeta >= 16) {
						getLogger().severe("The block metadata " + blockMeta + " from the entry " + name + " must be between 0 and 16");
					} else {
						saplingList.add(new VanillaItemStack(item, itemMeta, block, (byte)blockMeta));
					}
				} catch (NumberFormatException e) {
					getLogger().severe("An error occured when parsing a string from the plant node " + name);
					e.printStackTrace();
				}
			}
			nodes = doc.getElementsByTagName(DISABLED_NODE);
			for(int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if(node.getNodeType() != Element.ELEMENT_NODE) continue;
				Element element = (Element)node;
				// A missing type attribute, or any value other than "region" ignoring case, is
				// handled as a disabled world.
				String type = element.hasAttribute(DISABLED_TYPE_ATTR) ? element.getAttribute(DISABLED_TYPE_ATTR) : "world";
				// getValue reads only the first matching child, so each disabled element supplies
				// one world and at most one region.
				String world = getValue(DISABLED_WORLD_NODE, element);
				String region = getValue(DISABLED_REGION_NODE, element);
				if(type.equalsIgnoreCase("region")) {
					if(world == null) {
						getLogger().severe("A " + DISABLED_WORLD_NODE + " node is missing from one of the " + DISABLED_NODE + " nodes");
					} else if(region == null) {
						getLogger().severe("A " + DISABLED_REGION_NODE + " node is missing from one of the " + DISABLED_NODE + " nodes");
					} else {
						world = world.trim().toLowerCase();
						region = region.trim().toLowerCase();
						
						// Keys and names are normalized first, so world "World " with region
						// "Farm" and world "world" with "FARM" yield one entry, world → [farm].
						List<String> regions = disabledRegions.get(world);
						if(regions == null) {
							regions = new ArrayList<String>();
							regions.add(region);
							disabledRegions.put(world, regions);
						} else if(!regions.contains(region)) {
							regions.add(region);
						}
					}
				} else {
					if(world == null) {
						getLogger().severe("A " + DISABLED_WORLD_NODE + " node is missing from one of the " + DISABLED_NODE + " nodes");
					} else {
						world = world.trim().toLowerCase();
						if(!worldList.contains(world)) {
							worldList.add(world);
						}
					}
				}
			}
			
			String value = null;
			try {
				// A missing or empty tickDelay element makes this chain throw and falls back to
				// 200 ticks, which is 10 seconds.
				nodes = doc.getElementsByTagName(TICK_DELAY_NODE).item(0).getChildNodes();
				Node node = nodes.item(0);
				value = node.getNodeValue();
			} catch (Exception e) {
				value = "200";
			} finally {
				tickDelay = value == null ? 200L : Long.parseLong(value.trim());
			}
			
			value = null;
			try {
				nodes = doc.getElementsByTagName(AUTO_ENABLE_NODE).item(0).getChildNodes();
				Node node = nodes.item(0);
				value = node.getNodeValue();
			} catch (Exception e) {
				value = "true";
			} finally {
				// Only the text "true", ignoring case and surrounding whitespace, enables; a
				// missing element also enables.
				autoEnable = value == null ? true : value.trim().equalsIgnoreCase("true");
			}
		} catch (Exception e) {
			getLogger().severe("An error occured when parsing " + reforestationXml.getAbsolutePath());
			e.printStackTrace();
		}
		
		saplings = saplingList.toArray(new VanillaItemStack[0]);
		disabledWorlds = worldList.toArray(new String[0]);
		
		if(autoEnable) {
			// This object is both plugin and Runnable; the first run comes after 60 ticks (3
			// seconds), then one every tickDelay ticks.
			task = getServer().getScheduler().scheduleSyncRepeatingTask(this, this, 60L, tickDelay);
		} else {
			task = -1;
		}
		
		// The listener is registered even when the task is off, so drops keep being recorded and
		// are checked once the task is turned on, if the items still exist.
		getServer().getPluginManager().registerEvents(this, this);
		getLogger().info("Reforestation has detected " + saplings.length + " plant" + (saplings.length == 1 ? "" : "s") + ". Replant delay at " + tickDelay + " ticks, or " + (tickDelay / 20f) + " second(s).");
	}
	
	public void onDisable() {
		saplings = null;
		disabledWorlds = null;
		disabledRegions = null;
		liveSaplings = null;
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(cmd.getName().equalsIgnoreCase("reforestation")) {
			if(sender.hasPermission("reforestation.toggle")) {
				if(args.length == 1) {
					// Exactly one argument, "on" or "off" in any case, is accepted; anything else
					// prints the usage text.
					boolean on = args[0].equalsIgnoreCase("on");
					boolean off = args[0].equalsIgnoreCase("off");
					
					if(!on && !off) {
						sender.sendMessage(ChatColor.RED + "Proper command usage: /reforestaion [on|off]");
					} else if (on) {
						if(task == -1) {
							// Turning it on by command starts at once with no initial delay,
							// unlike the startup schedule.
							task = getServer().getScheduler().scheduleSyncRepeatingTask(this, this, 0L, tickDelay);
							sender.sendMessage(ChatColor.GREEN + "Reforestation has been enabled");
						} else {
							sender.sendMessage(ChatColor.RED + "Reforestation is already enabled");
						}
					} else {
						if(task != -1) {
							getServer().getScheduler().cancelTask(task);
							task = -1;
							sender.sendMessage(ChatColor.GREEN + "Reforestation has been disabled");
						} else {
							sender.sendMessage(ChatColor.RED + "Reforestation is already disabled");
						}
					}
					
				} else {
					sender.sendMessage(ChatColor.RED + "Proper command usage: /reforestaion [on|off]");
				}
			} else {
				sender.sendMessage(ChatColor.RED + "You do not have permission to use this command");
			}
			// Returns true for this command in every case, so Bukkit does not print its own usage
			// message.
			return true;
		}
		return false;
	}
	
	@EventHandler(priority = EventPriority.HIGH)
    public void onSaplingDrop(ItemSpawnEvent event) {
		if(event == null || event.getEntity() == null || event.getEntity().getItemStack() == null) return;
		
		// Lowercased config names are compared without regard to case against the world's name.
		for(String name : disabledWorlds) {
			if(event.getLocation().getWorld().getName().equalsIgnoreCase(name)) {
				return;
			}
		}
		
		// The drop's durability must equal the entry's itemMeta; e.g. a SAPLING item with
		// durability 2 matches the default Birch entry.
		for(VanillaItemStack stack : saplings) {
			if(event.getEntity().getItemStack().getType() == stack.item && event.getEntity().getItemStack().getDurability() == stack.itemMeta) {
				// Putting the same entity again replaces its entry.
				liveSaplings.put(event.getEntity(), stack);
				return;
			}
		}
    }
	
	public void run() {
		// Exceptions from check, including reflection failures, are logged here so they do not
		// leave the scheduled task.
		if(!liveSaplings.isEmpty()) {
			try {
				check();
			} catch (Exception e) {
				getLogger().warning("Could not complete sapling check");
				e.printStackTrace();
			}
		}
	}
	
	public void check() throws Exception {
		// The weakly consistent iterator of ConcurrentHashMap allows removal through it while new
		// drops are added.
		Iterator<Map.Entry<Item, VanillaItemStack>> i = liveSaplings.entrySet().iterator();
		
		while(i.hasNext()) {
			Map.Entry<Item, VanillaItemStack> entry = i.next();
			Item item = entry.getKey();
			VanillaItemStack stack = entry.getValue();
			
			// Entries for removed, picked-up or empty item entities are dropped without any
			// planting attempt.
			if(stack == null || item == null || item.getItemStack().getAmount() <= 0 || !item.isValid()) {
				i.remove();
				continue;
			}
			
			// Block coordinates of the cell the item occupies, used for the block below and for
			// the reflected placement test.
			int xCoord = item.getLocation().getBlockX();
			int yCoord = item.getLocation().getBlockY();
			int zCoord = item.getLocation().getBlockZ();

			Block block = item.getWorld().getBlockAt(item.getLocation());
			Material blockMaterial = block == null ? null : block.getType();
			Block lowerBlock = item.getWorld().getBlockAt(xCoord, yCoord - 1, zCoord);
			
			// Acts only when the item's own cell is air and the block below is not empty;
			// otherwise the entry stays and is retried on later runs.
			if(block != null && blockMaterial == Material.AIR && lowerBlock != null && !lowerBlock.isEmpty()) {
				Object world = toWorldServer(item.getWorld());
				// Uses the numeric id of the configured block, then asks that block object whether
				// it may be placed at the item's cell in the world handle.
				Object vanillaBlock = blockGetBlockFromID.invoke(null, stack.block.getId());
				
				if(world != null && (Boolean)blockCanPlace.invoke(vanillaBlock, world, xCoord, yCoord, zCoord)) {
					// Region rules are checked only after the physical placement test passes.
					if(canReplant(item.getLocation())) {
						block.setType(stack.block);
						// The second argument makes Bukkit apply physics when the data value is
						// set.
						block.setData(stack.blockMeta, true);
						
						ItemStack itemStack = item.getItemStack();
						// Uses one item; e.g. a stack of 3 plants one block and becomes 2.
						if(itemStack.getAmount() > 1) {
							itemStack.setAmount(itemStack.getAmount() - 1);
							item.setItemStack(itemStack);
						} else {
							item.remove();
						}
					}
				}
				
				// The entry is removed once the spot was judged, even if placement or region rules
				// refused, so the rest of a stack is no longer tracked.
				i.remove();
			}
		}
	}
	
	/**
	 * Planting is allowed only if both Residence and WorldGuard allow it; a check whose plugin is
	 * absent allows by default.
	 */
	public boolean canReplant(Location loc) {
		boolean residence = true;
		boolean wg = true;
		
		if(useResidence) {
			FlagPermissions perms = Residence.getPermsByLoc(loc);
			if(perms != null) {
				// No residence at this location keeps the default of true; otherwise the autoplant
				// flag decides, defaulting to true when unset.
				residence = perms.has(RESIDENCE_FLAG, true);
			}
		}
		
		if(useWorldGuard) {
			WorldGuardPlugin worldGuard = (WorldGuardPlugin)getServer().getPluginManager().getPlugin("WorldGuard");
			RegionManager regionManager =  worldGuard.getRegionManager(loc.getWorld());
			
			if(regionManager != null) {
				// Only regions listed in the config for this world can block planting; a world
				// with no list always passes.
				List<String> xRegions = disabledRegions.get(loc.getWorld().getName().trim().toLowerCase());
				
				if(xRegions != null) {
					// Region ids are copied before iterating, and each region containing the block
					// position is compared without regard to case with the disabled names.
					List<String> regionNames = new ArrayList<String>(regionManager.getRegions().keySet());
					for(String name : regionNames) {
						ProtectedRegion region = regionManager.getRegion(name);
						if(region != null && region.contains(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ())) {
							for(String xName : xRegions) {
								if(name.equalsIgnoreCase(xName)) {
									wg = false;
								}
							}
						}
					}
				}
			}
		}
		
		if(residence && wg) {
			return true;
		} else {
			return false;
		}
	}
	
    /**
     * Casts the Bukkit world to the server's CraftWorld class and calls getHandle reflectively;
     * any failure prints a trace and returns null, which check treats as not placeable.
     */
    public Object toWorldServer(World world) {
    	try {
    		return craftWorldClass.getMethod("getHandle").invoke(craftWorldClass.cast(world));
    	} catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    }
    
    /**
     * Returns the text of the first child of the first descendant with this tag, with its
     * whitespace kept, so callers trim it; a missing or empty tag makes the chain throw and yields
     * null.
     */
    public static String getValue(String tag, Element element) {
		try {
			NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
			Node node = nodes.item(0);
			return node.getNodeValue();
		} catch (Exception e) {
			return null;
		}
	}
    
    /**
     * Writes each string as one line using the default charset; errors are printed, not thrown.
     */
    public static void writeToFile(File file, List<String> contents) {
    	try {
    		final PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			
			for( String s: contents) {
	            pw.println( s );
			}
			
			pw.close();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
}
