package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's mob.
 */
public abstract class Mob extends LivingEntity {
    /**
     * Takes only the level, unlike the game's constructor, which also takes an entity type.
     */
    protected Mob(Level level) {
        super(level);
    }
}
