package net.minecraft;

/**
 * Stand-in for Minecraft's AABB: an axis-aligned box.
 */
public class class_238 {
    /** ≈minX, minY, minZ, maxX, maxY, maxZ. */
    public final double field_1323;
    public final double field_1322;
    public final double field_1321;
    public final double field_1320;
    public final double field_1325;
    public final double field_1324;

    public class_238(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        field_1323 = Math.min(minX, maxX);
        field_1322 = Math.min(minY, maxY);
        field_1321 = Math.min(minZ, maxZ);
        field_1320 = Math.max(minX, maxX);
        field_1325 = Math.max(minY, maxY);
        field_1324 = Math.max(minZ, maxZ);
    }

    /** Whether the boxes overlap with some volume, as the game's {@code intersects} tells. */
    boolean intersects(class_238 other) {
        return field_1323 < other.field_1320 && field_1320 > other.field_1323
                && field_1322 < other.field_1325 && field_1325 > other.field_1322
                && field_1321 < other.field_1324 && field_1324 > other.field_1321;
    }

    /** The box moved by the given offset. */
    class_238 move(double x, double y, double z) {
        return new class_238(field_1323 + x, field_1322 + y, field_1321 + z, field_1320 + x, field_1325 + y, field_1324 + z);
    }
}
