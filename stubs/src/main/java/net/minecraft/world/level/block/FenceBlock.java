package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's fence block: a type that callers test with instanceof.
 */
public class FenceBlock extends Block {
    public FenceBlock(String id) {
        super(id);
    }
}
