package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's lightning bolt.
 */
public class LightningBolt extends Entity {
    public LightningBolt(Level level) {
        super(level);
    }
}
