package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's anvil block: a type that callers test with instanceof.
 */
public class AnvilBlock extends Block {
    public AnvilBlock(String id) {
        super(id);
    }
}
