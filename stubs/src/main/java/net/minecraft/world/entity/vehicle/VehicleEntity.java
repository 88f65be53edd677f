package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's vehicle (boats, minecarts).
 */
public abstract class VehicleEntity extends Entity {
    protected VehicleEntity(Level level) {
        super(level);
    }
}
