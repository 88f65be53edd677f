package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

/**
 * Stand-in for Minecraft's item stack: the item held in a slot, and how many.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;

    public ItemStack(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
    }

    /** The item; air once the stack is used up. */
    public Item getItem() {
        return count <= 0 ? Items.AIR : item;
    }

    public boolean isEmpty() {
        return getItem() == Items.AIR;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    @Override
    public String toString() {
        return count + " " + getItem();
    }
}
