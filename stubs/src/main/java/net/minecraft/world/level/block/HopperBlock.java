package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's hopper block: a type that callers test with instanceof.
 */
public class HopperBlock extends Block {
    public HopperBlock(String id) {
        super(id);
    }
}
