package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

/**
 * Stand-in for Minecraft's entity hit: the entity and the point on it that was hit.
 */
public class EntityHitResult extends HitResult {
    private final Entity entity;

    public EntityHitResult(Entity entity, Vec3 location) {
        super(location);
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
