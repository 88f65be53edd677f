package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

/**
 * Stand-in for Minecraft's item stack: the item held in a slot.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR);

    private final Item item;

    public ItemStack(ItemLike item) {
        this.item = item.asItem();
    }

    public Item getItem() {
        return item;
    }

    public boolean isEmpty() {
        return item == Items.AIR;
    }
}
