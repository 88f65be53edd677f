package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's base of furnace-like blocks (furnace, blast furnace, smoker): a type
 * that callers test with instanceof.
 */
public abstract class AbstractFurnaceBlock extends Block {
    protected AbstractFurnaceBlock(String id) {
        super(id);
    }
}
