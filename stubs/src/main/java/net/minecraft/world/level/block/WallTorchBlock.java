package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's wall torch block: a type that callers test with instanceof.
 */
public class WallTorchBlock extends TorchBlock {
    public WallTorchBlock(String id) {
        super(id);
    }
}
