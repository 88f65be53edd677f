package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's slab block: a type that callers test with instanceof.
 */
public class SlabBlock extends Block {
    public SlabBlock(String id) {
        super(id);
    }
}
