/*
 * Collects marker points on an orthogonal outline, either a closed polygon or an open path of
 * points, so each straight segment gets a point one block in from both of its ends. Both overloads
 * feed consecutive point pairs to addCornerNibs, which writes into one shared insertion-ordered
 * set, and both return an unmodifiable list.
 */
package com.belrovo.neoforge.mc26_1;

import com.belrovo.geometry.OrthogonalEdge2i;
import com.belrovo.geometry.OrthogonalPoint2i;
import com.belrovo.geometry.OrthogonalPolygon;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class ShapedBoundaryMarkers {

    private ShapedBoundaryMarkers() {
    }

    @NotNull
    static List<OrthogonalPoint2i> cornerNibs(@NotNull OrthogonalPolygon polygon) {
        // The LinkedHashSet drops points that two segments produce at the same spot while keeping
        // the order edges were visited in.
        Set<OrthogonalPoint2i> nibs = new LinkedHashSet<>();
        for (OrthogonalEdge2i edge : polygon.edges()) {
            addCornerNibs(nibs, edge.start(), edge.end());
        }

        return List.copyOf(nibs);
    }

    @NotNull
    static List<OrthogonalPoint2i> cornerNibs(@NotNull List<OrthogonalPoint2i> path) {
        Set<OrthogonalPoint2i> nibs = new LinkedHashSet<>();
        // The path is treated as open: only pairs (i-1, i) are visited, so no segment joins the
        // last point back to the first, and a path of zero or one point returns an empty list.
        for (int i = 1; i < path.size(); i++) {
            addCornerNibs(nibs, path.get(i - 1), path.get(i));
        }

        return List.copyOf(nibs);
    }

    /**
     * Adds the points one block inward from each end of an axis-aligned segment,
     * if the segment is long enough to have them.
     */
    private static void addCornerNibs(
            @NotNull Set<OrthogonalPoint2i> nibs,
            @NotNull OrthogonalPoint2i first,
            @NotNull OrthogonalPoint2i second
    ) {
        // Equal z means the segment runs along x and equal x means it runs along z; a segment that
        // matches neither is skipped, and a zero-length segment takes this branch with a span of 0
        // and adds nothing.
        if (first.z() == second.z()) {
            int minX = Math.min(first.x(), second.x());
            int maxX = Math.max(first.x(), second.x());
            // A span of at least 2 is needed for an inward point to exist: (0,5)-(4,5) adds (1,5)
            // and (3,5), while (0,5)-(2,5) adds (1,5) twice and the set keeps one copy.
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
