package net.minecraft.world.entity.decoration;

import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's hanging entity (item frames, paintings).
 */
public abstract class HangingEntity extends BlockAttachedEntity {
    protected HangingEntity(Level level) {
        super(level);
    }
}
