package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's observer block: a type that callers test with instanceof.
 */
public class ObserverBlock extends Block {
    public ObserverBlock(String id) {
        super(id);
    }
}
