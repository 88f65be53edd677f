package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's jukebox block: a type that callers test with instanceof.
 */
public class JukeboxBlock extends Block {
    public JukeboxBlock(String id) {
        super(id);
    }
}
