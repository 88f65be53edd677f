package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's wall sign block: a type that callers test with instanceof.
 */
public class WallSignBlock extends SignBlock {
    public WallSignBlock(String id) {
        super(id);
    }
}
