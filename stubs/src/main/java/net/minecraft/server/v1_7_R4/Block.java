// Stand-in for the Minecraft server's block of version v1_7_R4: where a block of an id may be placed.
package net.minecraft.server.v1_7_R4;

public class Block {
	private final int id;

	private Block(int id) {
		this.id = id;
	}

	/** The block of that id. */
	public static Block e(int id) {
		return new Block(id);
	}

	/** The target must be air; a sapling (6) also needs grass (2) or dirt (3) below it, crops (59) need soil (60). */
	public boolean canPlace(World world, int x, int y, int z) {
		int below = world.getTypeId(x, y - 1, z);
		if (world.getTypeId(x, y, z) != 0) {
			return false;
		}
		if (id == 6) {
			return below == 2 || below == 3;
		}
		return id != 59 || below == 60;
	}
}
