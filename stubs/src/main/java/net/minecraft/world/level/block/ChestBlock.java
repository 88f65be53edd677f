package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's chest block: a type that callers test with instanceof.
 */
public class ChestBlock extends Block {
    public ChestBlock(String id) {
        super(id);
    }
}
