/*
 * Finds marker points along orthogonal claim boundaries. For each axis-aligned segment longer than
 * one block, it takes the two points one step in from each end, so markers sit beside every
 * corner. Results keep first-seen order and drop duplicates. The polygon overload walks closed
 * edges; the path overload walks consecutive point pairs of an open path.
 */
package com.belrovo.neoforge.mc1_21_11;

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

    static @NotNull List<OrthogonalPoint2i> cornerNibs(@NotNull OrthogonalPolygon polygon) {
        Set<OrthogonalPoint2i> nibs = new LinkedHashSet<>();
        for (OrthogonalEdge2i edge : polygon.edges()) {
            addCornerNibs(nibs, edge.start(), edge.end());
        }
        return List.copyOf(nibs);
    }

    static @NotNull List<OrthogonalPoint2i> cornerNibs(@NotNull List<OrthogonalPoint2i> path) {
        Set<OrthogonalPoint2i> nibs = new LinkedHashSet<>();
        // A path with fewer than two points runs no iterations and returns an empty list.
        for (int i = 1; i < path.size(); i++) {
            addCornerNibs(nibs, path.get(i - 1), path.get(i));
        }
        return List.copyOf(nibs);
    }

    private static void addCornerNibs(@NotNull Set<OrthogonalPoint2i> nibs,
                                      @NotNull OrthogonalPoint2i first,
                                      @NotNull OrthogonalPoint2i second) {
        if (first.z() == second.z()) {
            int minX = Math.min(first.x(), second.x());
            int maxX = Math.max(first.x(), second.x());
            // Example: (0,5)-(4,5) adds (1,5) and (3,5). (0,5)-(2,5) adds (1,5) twice, which the
            // set keeps once. A span of 1 or 0 adds nothing.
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
