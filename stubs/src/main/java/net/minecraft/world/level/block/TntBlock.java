package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's TNT block: a type that callers test with instanceof.
 */
public class TntBlock extends Block {
    public TntBlock(String id) {
        super(id);
    }
}
