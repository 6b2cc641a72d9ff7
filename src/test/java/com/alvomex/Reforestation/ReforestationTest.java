/*
 * Runs the Reforestation plug-in end to end through a CraftServer driven by console lines. Each
 * test writes the plug-in's reforestation.xml, or deletes it to get the default, and builds a
 * server whose constructor loads and enables the plug-in. The test then types lines such as drop,
 * setblock and tick and compares what was printed with the expected text. It also checks the
 * plug-in's static settings and its task field, which is -1 while the check is off. stop disables
 * the plug-ins after every test.
 */
package com.alvomex.Reforestation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_7_R4.CraftServer;
import org.junit.After;
import org.junit.Test;

/**
 * Runs the plug-in on the stand-in server of stubs/, as its console would.
 */
public class ReforestationTest {
	/**
	 * Resolved against the working directory; it is the path JavaPlugin.getDataFolder gives for a
	 * plug-in named Reforestation, so the plug-in and the test use the same file.
	 */
	private static final File CONFIG = new File("plugins/Reforestation/reforestation.xml");

	private CraftServer server;

	/** Starts a server with the given config (the default one for null) and stand-ins. */
	private Reforestation start(String config, String... standIns) throws Exception {
		// Deleted even when a config follows, so a file left by an earlier test never decides the
		// settings of a test that passes null.
		CONFIG.delete();
		if (config != null) {
			CONFIG.getParentFile().mkdirs();
			// Callers pass only the children; the root element is added here.
			Files.write(CONFIG.toPath(), ("<reforestation>" + config + "</reforestation>").getBytes("UTF-8"));
		}
		// The constructor loads and enables every plug-in, so onEnable has already read the config
		// when start returns.
		server = new CraftServer(standIns);
		return (Reforestation) server.getPluginManager().getPlugin("Reforestation");
	}

	/** Types the lines at the console and gives what it printed. */
	private String console(String... lines) throws Exception {
		// The console sender and the block and items commands print straight to System.out, so it
		// is swapped for a buffer; autoflush leaves nothing unwritten when it is read.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			for (String line : lines) {
				server.dispatch(line);
			}
		} finally {
			// Restored in finally, so a line that throws does not leave later tests printing into
			// this buffer.
			System.setOut(out);
		}
		// Carriage returns are dropped so the expected strings, written with \n, match where
		// println ends lines with \r\n.
		return printed.toString("UTF-8").replace("\r", "");
	}

	@After
	public void stop() {
		// Null when start failed before it built a server.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void enableWritesTheDefaultConfigWithSixSaplings() throws Exception {
		assertTrue(start(null).isEnabled());
		assertTrue(CONFIG.exists());
		assertEquals(6, Reforestation.saplings.length);
		for (int meta = 0; meta < 6; meta++) {
			VanillaItemStack stack = Reforestation.saplings[meta];
			assertEquals(Material.SAPLING, stack.item);
			assertEquals(meta, stack.itemMeta);
			assertEquals(Material.SAPLING, stack.block);
			assertEquals(meta, stack.blockMeta);
		}
		assertTrue(Reforestation.autoEnable);
		assertEquals(200, Reforestation.tickDelay);
	}

	@Test
	public void enableKeepsOnlyTheGoodEntriesAndReadsTheSettings() throws Exception {
		// Of the five plant entries only good should survive. NOPE names no material, and SEEDS
		// alone gives no block because its id 295 is 256 or more. blockMeta 16 is refused while 7
		// passes, and itemMeta x is no number.
		Reforestation plugin = start("<tickDelay>40</tickDelay><autoEnable>no</autoEnable>"
				+ "<plant name='good'><itemName>SEEDS</itemName><blockName>CROPS</blockName><blockMeta>7</blockMeta></plant>"
				+ "<plant name='unknown'><itemName>NOPE</itemName></plant>"
				+ "<plant name='not a block'><itemName>SEEDS</itemName></plant>"
				+ "<plant name='meta 16'><itemName>SAPLING</itemName><blockMeta>16</blockMeta></plant>"
				+ "<plant name='meta text'><itemName>SAPLING</itemName><itemMeta>x</itemMeta></plant>"
				+ "<disabled><world> Nether </world></disabled>"
				+ "<disabled type='region'><world>World</world><region>Farm</region></disabled>");
		assertEquals(1, Reforestation.saplings.length);
		VanillaItemStack good = Reforestation.saplings[0];
		assertEquals(Material.SEEDS, good.item);
		// No itemMeta element gives meta 0.
		assertEquals(0, good.itemMeta);
		assertEquals(Material.CROPS, good.block);
		assertEquals(7, good.blockMeta);
		assertEquals(40, Reforestation.tickDelay);
		assertFalse(Reforestation.autoEnable);
		// autoEnable no leaves the repeating task unscheduled, marked by -1.
		assertEquals(-1, plugin.task);
		// World names come out trimmed and lower-cased, and region names lower-cased under their
		// world's lower-cased name.
		assertArrayEquals(new String[] {"nether"}, Reforestation.disabledWorlds);
		assertEquals(Collections.singletonList("farm"), Reforestation.disabledRegions.get("world"));
	}

	@Test
	public void enableDisablesThePluginWithoutTheServerInternals() throws Exception {
		// An empty anonymous subclass with no plug-ins besides the main one, so
		// getServer().getClass() is no longer CraftServer itself, and enabling is expected to
		// leave the plug-in disabled instead of failing.
		server = new CraftServer() {
		};
		assertFalse(((Reforestation) server.getPluginManager().getPlugin("Reforestation")).isEnabled());
	}

	@Test
	public void commandTurnsTheCheckOnAndOff() throws Exception {
		Reforestation plugin = start(null);
		// Trace: the leading slash is stripped by dispatch, so "/reforestation on" while on
		// reports already enabled. OFF is taken despite its case, while maybe and no argument both
		// give the usage line.
		assertEquals("Reforestation is already enabled\n"
				+ "Reforestation has been disabled\n"
				+ "Reforestation is already disabled\n"
				+ "Reforestation has been enabled\n"
				+ "Proper command usage: /reforestaion [on|off]\n"
				+ "Proper command usage: /reforestaion [on|off]\n",
				console("/reforestation on", "reforestation OFF", "reforestation off", "reforestation on", "reforestation maybe", "reforestation"));
		// The last on of the sequence scheduled the task again.
		assertTrue(plugin.task != -1);
		console("reforestation off");
		assertEquals(-1, plugin.task);

		final List<String> told = new ArrayList<String>();
		// A sender lacking only reforestation.toggle gets the red (§c) refusal, onCommand still
		// returns true, and the task stays off.
		CommandSender player = new CommandSender() {
			public boolean hasPermission(String permission) {
				return !permission.equals("reforestation.toggle");
			}

			public void sendMessage(String message) {
				told.add(message);
			}
		};
		assertTrue(plugin.onCommand(player, new Command("reforestation"), "reforestation", new String[] {"on"}));
		assertEquals(Arrays.asList("\u00a7cYou do not have permission to use this command"), told);
		assertEquals(-1, plugin.task);
	}

	@Test
	public void dropQueuesOnlyMatchingPlantsOutsideDisabledWorlds() throws Exception {
		start("<plant><itemName>SAPLING</itemName><itemMeta>1</itemMeta></plant><disabled><world>nether</world></disabled>");
		// Only the first drop is kept. Meta 2 and DIRT do not match the single plant, and Nether
		// matches the disabled nether despite its case.
		console("drop world 0.5 70 0.5 SAPLING 1 1", "drop world 0.5 70 0.5 SAPLING 2 1", "drop world 0.5 70 0.5 DIRT 1 1", "drop Nether 0.5 70 0.5 SAPLING 1 1");
		assertEquals(1, Reforestation.liveSaplings.size());
		assertEquals("world", Reforestation.liveSaplings.keySet().iterator().next().getWorld().getName());
	}

	@Test
	public void checkPlantsRestingSaplingsOnly() throws Exception {
		start(null);
		// Grass under the first drop, stone under the second and air under the third, which lies
		// at y 70.
		console("setblock world 0 64 0 GRASS", "drop world 0.5 65 0.5 SAPLING 2 3",
				"setblock world 5 64 0 STONE", "drop world 5.5 65 0.5 SAPLING 0 1",
				"drop world 10.5 70 0.5 SAPLING 0 1", "tick 59");
		// Nothing is planted after 59 ticks; the first planting comes on tick 60.
		assertEquals("AIR:0\n", console("block world 0 65 0"));
		console("tick 1");
		// The stack of 3 over grass plants SAPLING:2 and shrinks to 2. The one over stone is not
		// planted, and the one over air waits.
		assertEquals("SAPLING:2\nAIR:0\nAIR:0\n", console("block world 0 65 0", "block world 5 65 0", "block world 10 70 0"));
		assertEquals("world 0.5 65.0 0.5 SAPLING:2 x2\n"
				+ "world 5.5 65.0 0.5 SAPLING:0 x1\n"
				+ "world 10.5 70.0 0.5 SAPLING:0 x1\n", console("items"));
		// Only the sapling hanging over air is still tracked: the stone one was given up, the
		// planted one let go.
		assertEquals(1, Reforestation.liveSaplings.size());

		// Dirt under the waiting sapling lets it plant within the next 200 ticks; its stack of 1
		// is used up, so the item no longer lists.
		console("setblock world 10 69 0 DIRT", "tick 200");
		assertEquals("SAPLING:0\n", console("block world 10 70 0"));
		assertEquals("world 0.5 65.0 0.5 SAPLING:2 x2\n"
				+ "world 5.5 65.0 0.5 SAPLING:0 x1\n", console("items"));
		assertTrue(Reforestation.liveSaplings.isEmpty());
	}

	@Test
	public void checkPlantsNothingInDisabledRegionsOrResidences() throws Exception {
		// WorldGuard and Residence are loaded ahead of the plug-in.
		start("<plant><itemName>SAPLING</itemName></plant><disabled type='region'><world>world</world><region>farm</region></disabled>", "WorldGuard", "Residence");
		// Farm (x 0 to 9) is disabled through the lower-case farm, open covers every spot, and
		// home covers x 20 to 29. res set takes only a registered flag, so autoplant must have
		// been registered by the plug-in.
		console("rg define Farm world 0 0 0 9 99 9", "rg define open world 0 0 0 99 99 99", "res create home world 20 0 0 29 99 9", "res set home autoplant false");
		for (int x : new int[] {5, 25, 45}) {
			console("setblock world " + x + " 64 5 GRASS", "drop world " + x + ".5 65 5.5 SAPLING 0 1");
		}
		console("tick 60");
		// Only x 45 is planted: Farm blocks x 5 though open overlaps it, and home's autoplant
		// false blocks x 25.
		assertEquals("AIR:0\nAIR:0\nSAPLING:0\n", console("block world 5 65 5", "block world 25 65 5", "block world 45 65 5"));
	}
}
