// Stand-in for Bukkit's Block: a block's material and data.
package org.bukkit.block;

import org.bukkit.Material;

public class Block {
	private Material type = Material.AIR;
	private byte data;

	public Material getType() {
		return type;
	}

	public byte getData() {
		return data;
	}

	public boolean isEmpty() {
		return type == Material.AIR;
	}

	public void setType(Material type) {
		this.type = type;
		data = 0;
	}

	/** The stand-in has no physics, so applyPhysics changes nothing. */
	public void setData(byte data, boolean applyPhysics) {
		this.data = data;
	}
}
