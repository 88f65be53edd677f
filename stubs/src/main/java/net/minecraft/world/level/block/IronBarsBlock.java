package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's iron bars block, which glass panes also are: a type that callers test
 * with instanceof.
 */
public class IronBarsBlock extends Block {
    public IronBarsBlock(String id) {
        super(id);
    }
}
