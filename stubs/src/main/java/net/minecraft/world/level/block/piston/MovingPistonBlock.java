package net.minecraft.world.level.block.piston;

import net.minecraft.world.level.block.Block;

/**
 * Stand-in for Minecraft's moving piston block: a type that callers test with instanceof. It has no
 * collision box.
 */
public class MovingPistonBlock extends Block {
    public MovingPistonBlock(String id) {
        super(id, null, false);
    }
}
