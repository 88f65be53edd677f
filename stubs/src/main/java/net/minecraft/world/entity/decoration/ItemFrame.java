package net.minecraft.world.entity.decoration;

import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's item frame.
 */
public class ItemFrame extends HangingEntity {
    public ItemFrame(Level level) {
        super(level);
    }
}
