// Stand-in for CraftBukkit's world of version v1_7_R4: its blocks by place, all air until set.
package org.bukkit.craftbukkit.v1_7_R4;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.World;
import org.bukkit.block.Block;

public class CraftWorld implements World {
	private final String name;
	private final Map<String, Block> blocks = new HashMap<String, Block>();
	private final net.minecraft.server.v1_7_R4.World handle = new net.minecraft.server.v1_7_R4.World(this);

	public CraftWorld(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Block getBlockAt(int x, int y, int z) {
		return blocks.computeIfAbsent(x + " " + y + " " + z, place -> new Block());
	}

	public net.minecraft.server.v1_7_R4.World getHandle() {
		return handle;
	}
}
