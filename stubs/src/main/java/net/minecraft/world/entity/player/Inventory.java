package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Minecraft's player inventory: 36 slots, the first nine the hotbar, and the selected
 * hotbar slot.
 */
public class Inventory {
    private final ItemStack[] items = new ItemStack[36];
    private int selected;

    public Inventory() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getSelectedSlot() {
        return selected;
    }

    /** Selects a hotbar slot, 0 to 8. */
    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Invalid selected slot " + slot);
        }
        selected = slot;
    }

    public ItemStack getSelectedItem() {
        return items[selected];
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }
}
