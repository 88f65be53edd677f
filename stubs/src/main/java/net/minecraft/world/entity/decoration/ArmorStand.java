package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's armor stand.
 */
public class ArmorStand extends LivingEntity {
    /**
     * Takes only the level, unlike the game's constructor, which also takes an entity type.
     */
    public ArmorStand(Level level) {
        super(level);
    }
}
