package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's base of rails: a type that callers test with instanceof. It has no
 * collision box.
 */
public abstract class BaseRailBlock extends Block {
    protected BaseRailBlock(String id) {
        super(id, null, false);
    }
}
