package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's nether portal block: named by a mixin, which the stand-in host does not
 * apply.
 */
public class NetherPortalBlock extends Block {
    public NetherPortalBlock(String id) {
        super(id);
    }
}
