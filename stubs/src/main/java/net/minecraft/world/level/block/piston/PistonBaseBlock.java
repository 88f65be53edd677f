package net.minecraft.world.level.block.piston;

import net.minecraft.world.level.block.Block;

/**
 * Stand-in for Minecraft's piston base block: a type that callers test with instanceof.
 */
public class PistonBaseBlock extends Block {
    public PistonBaseBlock(String id) {
        super(id);
    }
}
