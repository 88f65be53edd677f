package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/**
 * Stand-in for Minecraft's item-like: an item, or a block that has one.
 */
public interface ItemLike {
    Item asItem();
}
