package net.minecraft.world.phys;

/**
 * Stand-in for Minecraft's hit result: where a click or a projectile hit.
 */
public abstract class HitResult {
    private final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    /** What was hit. */
    public enum Type {
        MISS,
        BLOCK
    }

    public Vec3 getLocation() {
        return location;
    }
}
