package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

/**
 * Stand-in for Minecraft's item: a registry-like constant (see {@link Items}, and
 * {@code Block.asItem()} for block items) whose string form is its id, as the game's is.
 */
public class Item implements ItemLike {
    private final String id;

    public Item(String id) {
        this.id = id;
    }

    @Override
    public Item asItem() {
        return this;
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
