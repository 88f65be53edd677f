package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's block-attached entity (item frames, paintings, leash knots).
 */
public abstract class BlockAttachedEntity extends Entity {
    protected BlockAttachedEntity(Level level) {
        super(level);
    }
}
