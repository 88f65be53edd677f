package net.minecraft.world.level.block;

import net.minecraft.world.phys.AABB;

/**
 * Stand-in for Minecraft's ladder block: a type that callers test with instanceof. Its collision
 * box is the thin plate of a north-facing ladder, so an entity can stand in the ladder's block.
 */
public class LadderBlock extends Block {
    public LadderBlock(String id) {
        super(id, new AABB(0, 0, 0.8125, 1, 1, 1), false);
    }
}
