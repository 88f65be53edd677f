package com.belrovo.claims;

import com.belrovo.geometry.CellRegion;
import com.belrovo.geometry.OrthogonalPoint2i;
import com.belrovo.geometry.OrthogonalPolygon;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The immutable extent of a claim: a box, or a shaped outline between two heights. All bounds are
 * inclusive block coordinates; for a shaped claim the x and z bounds are the outline's bounding
 * box.
 */
public final class ClaimBounds {
    private final int minX;
    private final int minY;
    private final int minZ;
    private final int maxX;
    private final int maxY;
    private final int maxZ;
    private final @Nullable OrthogonalPolygon polygon;
    // The outline's cells, built once because column tests run for every column of a scan.
    private final @Nullable CellRegion cells;

    private ClaimBounds(int minX, int minY, int minZ, int maxX, int maxY, int maxZ, @Nullable OrthogonalPolygon polygon) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
        this.polygon = polygon;
        this.cells = polygon == null ? null : CellRegion.of(polygon);
    }

    public static @NotNull ClaimBounds rectangle(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        return new ClaimBounds(minX, minY, minZ, maxX, maxY, maxZ, null);
    }

    /** Bounds of a shaped claim: the outline's cells from minY to maxY. */
    public static @NotNull ClaimBounds shaped(@NotNull OrthogonalPolygon polygon, int minY, int maxY) {
        return new ClaimBounds(polygon.minX(), minY, polygon.minZ(), polygon.maxX(), maxY, polygon.maxZ(), polygon);
    }

    public int minX() { return minX; }

    public int minY() { return minY; }

    public int minZ() { return minZ; }

    public int maxX() { return maxX; }

    public int maxY() { return maxY; }

    public int maxZ() { return maxZ; }

    public boolean isShaped() { return polygon != null; }

    /** The outline: a shaped claim's polygon, or the four corners of a rectangle. */
    public @NotNull OrthogonalPolygon polygon() {
        if (polygon != null) return polygon;
        OrthogonalPoint2i first = new OrthogonalPoint2i(minX, minZ);
        return OrthogonalPolygon.fromClosedPath(List.of(first, new OrthogonalPoint2i(maxX, minZ),
                new OrthogonalPoint2i(maxX, maxZ), new OrthogonalPoint2i(minX, maxZ), first));
    }

    /** Columns covered, saturating at Integer.MAX_VALUE: a 20 by 20 claim has area 400. */
    public int area() {
        long area = cells != null ? cells.cellCount() : (long) xLength() * zLength();
        return (int) Math.min(Integer.MAX_VALUE, area);
    }

    public int xLength() { return maxX - minX + 1; }

    public int zLength() { return maxZ - minZ + 1; }

    public int yHeight() { return maxY - minY + 1; }

    /** Whether the column at x, z lies inside, ignoring height. */
    public boolean containsColumn(int x, int z) {
        if (cells != null) return cells.contains(x, z);
        return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ClaimBounds)) return false;
        ClaimBounds b = (ClaimBounds) o;
        return minX == b.minX && minY == b.minY && minZ == b.minZ && maxX == b.maxX && maxY == b.maxY
                && maxZ == b.maxZ && Objects.equals(polygon, b.polygon);
    }

    @Override
    public int hashCode() { return Objects.hash(minX, minY, minZ, maxX, maxY, maxZ, polygon); }
}
