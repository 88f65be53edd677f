package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's note block block: a type that callers test with instanceof.
 */
public class NoteBlock extends Block {
    public NoteBlock(String id) {
        super(id);
    }
}
