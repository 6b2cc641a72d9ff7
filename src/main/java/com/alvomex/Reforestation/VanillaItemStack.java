/*
 * Links a matched drop's material and durability to the block material and data value planted for
 * it.
 */
package com.alvomex.Reforestation;

import org.bukkit.Material;

public class VanillaItemStack {
	public Material item;
	public Material block;
	public short itemMeta;
	public byte blockMeta;
	
	public VanillaItemStack(Material _item, short _itemMeta, Material _block, byte _blockMeta) {
		item = _item;
		itemMeta = _itemMeta;
		block = _block;
		blockMeta = _blockMeta;
	}
}
