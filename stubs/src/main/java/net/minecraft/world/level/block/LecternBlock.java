package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's lectern block: a type that callers test with instanceof.
 */
public class LecternBlock extends Block {
    public LecternBlock(String id) {
        super(id);
    }
}
