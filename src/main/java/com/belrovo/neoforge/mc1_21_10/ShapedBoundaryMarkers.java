/*
 * Computes marker points one block inside each end of every straight run of an orthogonal outline.
 * The input is either a closed polygon's edges or an open path of consecutive points. A
 * LinkedHashSet drops points shared by neighbouring runs while keeping first-seen order, and the
 * result is returned as an unmodifiable list.
 */
package com.belrovo.neoforge.mc1_21_10;

import com.belrovo.geometry.OrthogonalEdge2i;
import com.belrovo.geometry.OrthogonalPoint2i;
import com.belrovo.geometry.OrthogonalPolygon;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class ShapedBoundaryMarkers
{
    private ShapedBoundaryMarkers()
    {
    }

    static @NotNull List<OrthogonalPoint2i> cornerNibs(@NotNull OrthogonalPolygon polygon)
    {
        Set<OrthogonalPoint2i> nibs = new LinkedHashSet<>();
        for (OrthogonalEdge2i edge : polygon.edges())
            addCornerNibs(nibs, edge.start(), edge.end());
        return List.copyOf(nibs);
    }

    static @NotNull List<OrthogonalPoint2i> cornerNibs(@NotNull List<OrthogonalPoint2i> path)
    {
        Set<OrthogonalPoint2i> nibs = new LinkedHashSet<>();
        // A path with fewer than two points yields an empty list. Because the path is open, no
        // segment joins the last point back to the first.
        for (int index = 1; index < path.size(); index++)
            addCornerNibs(nibs, path.get(index - 1), path.get(index));
        return List.copyOf(nibs);
    }

    private static void addCornerNibs(@NotNull Set<OrthogonalPoint2i> nibs,
                                      @NotNull OrthogonalPoint2i first,
                                      @NotNull OrthogonalPoint2i second)
    {
        if (first.z() == second.z()) {
            int minX = Math.min(first.x(), second.x());
            int maxX = Math.max(first.x(), second.x());
            // Runs of length 0 or 1 have no interior cell and add nothing. For example,
            // (0,5)–(4,5) gives (1,5) and (3,5), while (0,5)–(2,5) produces (1,5) twice, and the
            // set keeps it once.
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
