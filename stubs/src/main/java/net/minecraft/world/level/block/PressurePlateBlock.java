package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's pressure plate block: a type that callers test with instanceof. It has
 * no collision box.
 */
public class PressurePlateBlock extends Block {
    public PressurePlateBlock(String id) {
        super(id, null, false);
    }
}
