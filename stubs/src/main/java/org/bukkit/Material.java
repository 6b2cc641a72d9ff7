// Stand-in for Bukkit's Material: the Minecraft 1.7 ids that the plug-in and the console use.
package org.bukkit;

public enum Material {
	AIR(0), STONE(1), GRASS(2), DIRT(3), SAPLING(6), CROPS(59), SOIL(60), SEEDS(295);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/** Ids from 256 on are items that no block stands for. */
	public boolean isBlock() {
		return id < 256;
	}

	/** The material of that exact name, or null. */
	public static Material getMaterial(String name) {
		try {
			return valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
