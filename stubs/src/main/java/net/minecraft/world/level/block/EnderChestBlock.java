package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's ender chest block: a type that callers test with instanceof.
 */
public class EnderChestBlock extends Block {
    public EnderChestBlock(String id) {
        super(id);
    }
}
