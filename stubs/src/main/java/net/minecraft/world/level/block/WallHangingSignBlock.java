package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's wall hanging sign block: a type that callers test with instanceof.
 */
public class WallHangingSignBlock extends SignBlock {
    public WallHangingSignBlock(String id) {
        super(id);
    }
}
