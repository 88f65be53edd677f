package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's ceiling hanging sign block: a type that callers test with instanceof.
 */
public class CeilingHangingSignBlock extends SignBlock {
    public CeilingHangingSignBlock(String id) {
        super(id);
    }
}
