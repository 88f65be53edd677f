package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's end crystal.
 */
public class EndCrystal extends Entity {
    /**
     * Takes only the level, unlike the game's constructor, which also takes an entity type.
     */
    public EndCrystal(Level level) {
        super(level);
    }
}
