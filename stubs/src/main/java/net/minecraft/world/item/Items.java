package net.minecraft.world.item;

/**
 * Stand-in for Minecraft's item registry: the items that are no block's item, among them the
 * default claim and investigation tools.
 */
public final class Items {
    public static final Item AIR = new Item("air");
    public static final Item GOLDEN_SHOVEL = new Item("golden_shovel");
    public static final Item STICK = new Item("stick");

    private Items() {
    }
}
