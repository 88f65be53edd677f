package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's dropped item.
 */
public class ItemEntity extends Entity {
    /**
     * Takes only the level, unlike the game's constructor, which also takes an entity type.
     */
    public ItemEntity(Level level) {
        super(level);
    }
}
