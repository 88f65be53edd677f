package net.minecraft.world.level.block.piston;

import net.minecraft.world.level.block.Block;

/**
 * Stand-in for Minecraft's piston head block: a type that callers test with instanceof.
 */
public class PistonHeadBlock extends Block {
    public PistonHeadBlock(String id) {
        super(id);
    }
}
