package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's lever block: a type that callers test with instanceof. It has no
 * collision box.
 */
public class LeverBlock extends Block {
    public LeverBlock(String id) {
        super(id, null, false);
    }
}
