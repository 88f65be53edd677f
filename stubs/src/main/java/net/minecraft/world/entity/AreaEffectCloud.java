package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's area effect cloud (a lingering potion's cloud).
 */
public class AreaEffectCloud extends Entity {
    public AreaEffectCloud(Level level) {
        super(level);
    }
}
