package net.minecraft;

/**
 * Stand-in for Minecraft's Vec3: an immutable point or vector.
 */
public class class_243 implements class_2374 {
    /** ≈ZERO. */
    public static final class_243 field_1353 = new class_243(0, 0, 0);

    /** ≈x. */
    public final double field_1352;
    /** ≈y. */
    public final double field_1351;
    /** ≈z. */
    public final double field_1350;

    public class_243(double x, double y, double z) {
        field_1352 = x;
        field_1351 = y;
        field_1350 = z;
    }

    /** ≈atCenterOf. */
    public static class_243 method_24953(class_2382 pos) {
        return new class_243(pos.x + 0.5, pos.y + 0.5, pos.z + 0.5);
    }

    /** ≈add. */
    public class_243 method_1019(class_243 other) {
        return new class_243(field_1352 + other.field_1352, field_1351 + other.field_1351, field_1350 + other.field_1350);
    }

    /** ≈subtract. */
    public class_243 method_1020(class_243 other) {
        return method_1019(other.method_1021(-1));
    }

    /** ≈scale. */
    public class_243 method_1021(double factor) {
        return new class_243(field_1352 * factor, field_1351 * factor, field_1350 * factor);
    }

    /** ≈dot. */
    public double method_1026(class_243 other) {
        return field_1352 * other.field_1352 + field_1351 * other.field_1351 + field_1350 * other.field_1350;
    }

    /** ≈lengthSqr. */
    public double method_1027() {
        return method_1026(this);
    }

    /** ≈length. */
    public double method_1033() {
        return Math.sqrt(method_1027());
    }

    /** ≈distanceToSqr. */
    public double method_1025(class_243 other) {
        return method_1020(other).method_1027();
    }

    /** ≈distanceTo. */
    public double method_1022(class_243 other) {
        return Math.sqrt(method_1025(other));
    }

    @Override
    public double method_10216() {
        return field_1352;
    }

    @Override
    public double method_10214() {
        return field_1351;
    }

    @Override
    public double method_10215() {
        return field_1350;
    }

    @Override
    public String toString() {
        return "(" + field_1352 + ", " + field_1351 + ", " + field_1350 + ")";
    }
}
