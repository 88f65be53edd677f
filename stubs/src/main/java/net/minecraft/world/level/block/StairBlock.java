package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's stairs block: a type that callers test with instanceof.
 */
public class StairBlock extends Block {
    public StairBlock(String id) {
        super(id);
    }
}
