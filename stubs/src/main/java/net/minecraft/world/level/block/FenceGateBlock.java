package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's fence gate block: a type that callers test with instanceof.
 */
public class FenceGateBlock extends Block {
    public FenceGateBlock(String id) {
        super(id);
    }
}
