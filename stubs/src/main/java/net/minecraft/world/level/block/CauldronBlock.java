package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's cauldron block: a type that callers test with instanceof.
 */
public class CauldronBlock extends Block {
    public CauldronBlock(String id) {
        super(id);
    }
}
