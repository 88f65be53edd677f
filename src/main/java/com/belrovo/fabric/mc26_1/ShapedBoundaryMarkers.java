package com.belrovo.fabric.mc26_1;

import com.belrovo.geometry.OrthogonalEdge2i;
import com.belrovo.geometry.OrthogonalPoint2i;
import com.belrovo.geometry.OrthogonalPolygon;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Computes the corner marker points shown along shaped boundaries.
 */
final class ShapedBoundaryMarkers {

    private ShapedBoundaryMarkers() {
    }

    /**
     * Returns the points one block inward from both ends of each polygon edge longer than one block.
     */
    static @NotNull List<OrthogonalPoint2i> cornerNibs(@NotNull OrthogonalPolygon polygon) {
        // The LinkedHashSet drops nibs shared by neighbouring edges and keeps first-seen order.
        // List.copyOf then hands out an unmodifiable list.
        var nibs = new LinkedHashSet<OrthogonalPoint2i>();
        for (OrthogonalEdge2i edge : polygon.edges())
            addCornerNibs(nibs, edge.start(), edge.end());
        return List.copyOf(nibs);
    }

    /**
     * Returns the points one block inward from both ends of each path segment longer than one block.
     */
    static @NotNull List<OrthogonalPoint2i> cornerNibs(@NotNull List<OrthogonalPoint2i> path) {
        var nibs = new LinkedHashSet<OrthogonalPoint2i>();
        // A path with zero or one point has no segments, so it yields an empty list. Segments run
        // between consecutive points only, so the path is not closed.
        for (int index = 1; index < path.size(); index++)
            addCornerNibs(nibs, path.get(index - 1), path.get(index));
        return List.copyOf(nibs);
    }

    /**
     * Adds the two inward points of an axis-aligned segment. Example: (10,3) to (15,3) adds (11,3)
     * and (14,3). (10,3) to (12,3) adds (11,3) twice, and the set keeps one copy. A span of 0 or 1
     * adds nothing.
     */
    private static void addCornerNibs(
            @NotNull Set<OrthogonalPoint2i> nibs,
            @NotNull OrthogonalPoint2i first,
            @NotNull OrthogonalPoint2i second) {
        // Equal z is tested first, so a zero-length segment takes this branch and adds nothing. A
        // diagonal segment matches neither branch and is ignored.
        if (first.z() == second.z()) {
            int minX = Math.min(first.x(), second.x());
            int maxX = Math.max(first.x(), second.x());
            if (maxX - minX > 1) {
                nibs.add(new OrthogonalPoint2i(minX + 1, first.z()));
                nibs.add(new OrthogonalPoint2i(maxX - 1, first.z()));
            }
        } else if (first.x() == second.x()) {
            int minZ = Math.min(first.z(), second.z());
            int maxZ = Math.max(first.z(), second.z());
            if (maxZ - minZ > 1) {
                nibs.add(new OrthogonalPoint2i(first.x(), minZ + 1));
                nibs.add(new OrthogonalPoint2i(first.x(), maxZ - 1));
            }
        }
    }
}
