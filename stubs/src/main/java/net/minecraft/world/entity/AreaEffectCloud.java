package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's area effect cloud (a lingering potion's cloud) and who made it.
 */
public class AreaEffectCloud extends Entity {
    private @Nullable LivingEntity owner;

    public AreaEffectCloud(Level level) {
        super(level);
    }

    public @Nullable LivingEntity getOwner() {
        return owner;
    }

    public void setOwner(@Nullable LivingEntity owner) {
        this.owner = owner;
    }
}
