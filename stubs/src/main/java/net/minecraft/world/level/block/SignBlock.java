package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's base of signs: a type that callers test with instanceof. It has no
 * collision box.
 */
public abstract class SignBlock extends Block {
    protected SignBlock(String id) {
        super(id, null, false);
    }
}
