package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's cobweb block: a type that callers test with instanceof. It has no
 * collision box.
 */
public class WebBlock extends Block {
    public WebBlock(String id) {
        super(id, null, false);
    }
}
