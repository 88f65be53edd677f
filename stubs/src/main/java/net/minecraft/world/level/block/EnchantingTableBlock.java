package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's enchanting table block: a type that callers test with instanceof.
 */
public class EnchantingTableBlock extends Block {
    public EnchantingTableBlock(String id) {
        super(id);
    }
}
