// Stand-in for Bukkit's ItemSpawnEvent: an item entity has appeared in the world.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Item;

public class ItemSpawnEvent {
	private final Item item;

	public ItemSpawnEvent(Item item) {
		this.item = item;
	}

	public Item getEntity() {
		return item;
	}

	public Location getLocation() {
		return item.getLocation();
	}
}
