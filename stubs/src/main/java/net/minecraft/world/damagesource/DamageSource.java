package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's damage source: the entity responsible for the damage, if any.
 */
public class DamageSource {
    private final @Nullable Entity entity;

    public DamageSource(@Nullable Entity entity) {
        this.entity = entity;
    }

    /** The entity responsible, such as the shooter of an arrow. */
    public @Nullable Entity getEntity() {
        return entity;
    }
}
