package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's button block: a type that callers test with instanceof. It has no
 * collision box.
 */
public class ButtonBlock extends Block {
    public ButtonBlock(String id) {
        super(id, null, false);
    }
}
