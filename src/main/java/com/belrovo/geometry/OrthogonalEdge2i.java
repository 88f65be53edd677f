package com.belrovo.geometry;

import org.jetbrains.annotations.NotNull;

/**
 * An outline edge from one corner cell to the next; both end cells belong to the edge.
 */
public record OrthogonalEdge2i(@NotNull OrthogonalPoint2i start, @NotNull OrthogonalPoint2i end) {

    /** Whether the edge keeps its z and runs along x; a single-cell edge is both horizontal and vertical. */
    public boolean isHorizontal() { return start.z() == end.z(); }

    public int minX() { return Math.min(start.x(), end.x()); }

    public int maxX() { return Math.max(start.x(), end.x()); }

    public int minZ() { return Math.min(start.z(), end.z()); }

    public int maxZ() { return Math.max(start.z(), end.z()); }

    /** Steps from the start cell to the end cell, so an edge over five cells has length 4. */
    public int length() { return Math.abs(end.x() - start.x()) + Math.abs(end.z() - start.z()); }
}
