package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's shulker box block: a type that callers test with instanceof.
 */
public class ShulkerBoxBlock extends Block {
    public ShulkerBoxBlock(String id) {
        super(id);
    }
}
