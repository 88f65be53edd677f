package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's carpet block: a type that callers test with instanceof.
 */
public class CarpetBlock extends Block {
    public CarpetBlock(String id) {
        super(id);
    }
}
