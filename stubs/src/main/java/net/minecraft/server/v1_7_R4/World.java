// Stand-in for the Minecraft server's world of version v1_7_R4: the handle behind a CraftWorld.
package net.minecraft.server.v1_7_R4;

public class World {
	private final org.bukkit.World world;

	public World(org.bukkit.World world) {
		this.world = world;
	}

	/** The id of the block at that place. */
	public int getTypeId(int x, int y, int z) {
		return world.getBlockAt(x, y, z).getType().getId();
	}
}
