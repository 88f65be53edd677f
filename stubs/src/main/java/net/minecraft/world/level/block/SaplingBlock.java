package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's sapling block: named by a mixin, which the stand-in host does not apply.
 */
public class SaplingBlock extends Block {
    public SaplingBlock(String id) {
        super(id);
    }
}
