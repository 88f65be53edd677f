package net.minecraft;

/**
 * Stand-in for Minecraft's HitResult: what a look or a click hit, and where.
 */
public abstract class class_239 {
    /** ≈location. */
    protected final class_243 field_1329;

    protected class_239(class_243 location) {
        field_1329 = location;
    }

    /** ≈getType. */
    public abstract class_240 method_17783();

    /** Stand-in for Minecraft's HitResult.Type. */
    public enum class_240 {
        /** ≈MISS. */
        field_1333,
        /** ≈BLOCK. */
        field_1332,
        /** ≈ENTITY. */
        field_1331
    }
}
