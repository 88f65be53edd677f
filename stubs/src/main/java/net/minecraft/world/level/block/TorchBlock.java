package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's torch block: a type that callers test with instanceof. It has no
 * collision box.
 */
public class TorchBlock extends Block {
    public TorchBlock(String id) {
        super(id, null, false);
    }
}
