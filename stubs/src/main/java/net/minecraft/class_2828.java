package net.minecraft;

/**
 * Stand-in for Minecraft's ServerboundMovePlayerPacket: a move with a position and/or look angles;
 * the getters give the default for what the move lacks.
 */
public class class_2828 implements class_2596<Object> {
    private final double x;
    private final double y;
    private final double z;
    private final float yRot;
    private final float xRot;
    private final boolean hasPos;
    private final boolean hasRot;

    public class_2828(double x, double y, double z, float yRot, float xRot, boolean hasPos, boolean hasRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
        this.hasPos = hasPos;
        this.hasRot = hasRot;
    }

    /** ≈getX. */
    public double method_12269(double fallback) {
        return hasPos ? x : fallback;
    }

    /** ≈getY. */
    public double method_12268(double fallback) {
        return hasPos ? y : fallback;
    }

    /** ≈getZ. */
    public double method_12274(double fallback) {
        return hasPos ? z : fallback;
    }

    /** ≈getYRot. */
    public float method_12271(float fallback) {
        return hasRot ? yRot : fallback;
    }

    /** ≈getXRot. */
    public float method_12270(float fallback) {
        return hasRot ? xRot : fallback;
    }
}
