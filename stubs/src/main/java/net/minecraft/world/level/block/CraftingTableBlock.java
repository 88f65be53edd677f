package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's crafting table block: a type that callers test with instanceof.
 */
public class CraftingTableBlock extends Block {
    public CraftingTableBlock(String id) {
        super(id);
    }
}
