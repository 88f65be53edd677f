package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's wall block: a type that callers test with instanceof.
 */
public class WallBlock extends Block {
    public WallBlock(String id) {
        super(id);
    }
}
