package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's barrel block: a type that callers test with instanceof.
 */
public class BarrelBlock extends Block {
    public BarrelBlock(String id) {
        super(id);
    }
}
