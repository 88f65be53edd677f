package com.belrovo.fabric;

import com.belrovo.geometry.OrthogonalEdge2i;
import com.belrovo.geometry.OrthogonalPoint2i;
import com.belrovo.geometry.OrthogonalPolygon;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** Derives marker points one block in from the ends of claim outline edges. */
final class ShapedBoundaryMarkers {

    private ShapedBoundaryMarkers() {
    }

    /** Returns points one block in from both ends of each polygon edge longer than one block. */
    static @NotNull List<OrthogonalPoint2i> cornerNibs(@NotNull OrthogonalPolygon polygon) {
        // The LinkedHashSet keeps edge order and drops repeats, since neighbouring edges or short
        // edges can produce the same point. For example, an edge from x=0 to x=2 gives the single
        // nib x=1.
        Set<OrthogonalPoint2i> nibs = new LinkedHashSet<>();
        for (OrthogonalEdge2i edge : polygon.edges()) {
            addCornerNibs(nibs, edge.start(), edge.end());
        }
        return List.copyOf(nibs);
    }

    /** Returns points one block in from both ends of each path segment longer than one block. */
    static @NotNull List<OrthogonalPoint2i> cornerNibs(@NotNull List<OrthogonalPoint2i> path) {
        Set<OrthogonalPoint2i> nibs = new LinkedHashSet<>();
        // This starts at 1 and does not close the path. A path with fewer than two points gives an
        // empty list.
        for (int index = 1; index < path.size(); index++) {
            addCornerNibs(nibs, path.get(index - 1), path.get(index));
        }
        return List.copyOf(nibs);
    }

    private static void addCornerNibs(
            @NotNull Set<OrthogonalPoint2i> nibs,
            @NotNull OrthogonalPoint2i first,
            @NotNull OrthogonalPoint2i second) {
        // Segments with both coordinates different add nothing, and zero-length segments fail the
        // length check.
        if (first.z() == second.z()) {
            int minX = Math.min(first.x(), second.x());
            int maxX = Math.max(first.x(), second.x());
            // Edges only one block long have no interior point. An edge from x=0 to x=5 gives nibs
            // at x=1 and x=4.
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
