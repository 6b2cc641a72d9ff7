// Stand-in for Bukkit's Item: an item stack lying in the world. It does not fall.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public class Item {
	private final Location location;
	private ItemStack stack;
	private boolean valid = true;

	public Item(Location location, ItemStack stack) {
		this.location = location;
		this.stack = stack;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public ItemStack getItemStack() {
		return stack;
	}

	public void setItemStack(ItemStack stack) {
		this.stack = stack;
	}

	public boolean isValid() {
		return valid;
	}

	public void remove() {
		valid = false;
	}
}
