package com.belrovo.geometry;

import org.jetbrains.annotations.NotNull;

/**
 * An outline edge from one corner cell to the next; both end cells belong to the edge.
 */
public record OrthogonalEdge2i(@NotNull OrthogonalPoint2i start, @NotNull OrthogonalPoint2i end) {

    /** Whether the edge keeps its z and runs along x; a single-cell edge is both horizontal and vertical. */
    public boolean isHorizontal() { return start.z() == end.z(); }

    /** Whether the edge keeps its x and runs along z. */
    public boolean isVertical() { return start.x() == end.x(); }

    public int minX() { return Math.min(start.x(), end.x()); }

    public int maxX() { return Math.max(start.x(), end.x()); }

    public int minZ() { return Math.min(start.z(), end.z()); }

    public int maxZ() { return Math.max(start.z(), end.z()); }

    /** Steps from the start cell to the end cell, so an edge over five cells has length 4. */
    public int length() { return Math.abs(end.x() - start.x()) + Math.abs(end.z() - start.z()); }

    /**
     * The side a positive offset moves the edge to. This assumes the clockwise walk (x east, z
     * south) that {@link CellRegion#toPolygon()} produces, which keeps the interior on the right,
     * so the outside is on the left of the walk; the longer axis decides for a slanted edge.
     */
    public @NotNull OrthogonalDirection outwardDirectionForPositiveOffset() {
        int dx = end.x() - start.x();
        int dz = end.z() - start.z();
        if (Math.abs(dx) >= Math.abs(dz)) return dx >= 0 ? OrthogonalDirection.NORTH : OrthogonalDirection.SOUTH;
        return dz > 0 ? OrthogonalDirection.EAST : OrthogonalDirection.WEST;
    }
}
