package com.belrovo.geometry;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An immutable closed orthogonal outline whose corners are the corner cells of the area, as
 * {@link CellRegion} reads and writes them.
 */
public final class OrthogonalPolygon {
    private final List<OrthogonalPoint2i> corners;
    private final List<OrthogonalEdge2i> edges;

    private OrthogonalPolygon(List<OrthogonalPoint2i> corners) {
        this.corners = corners;
        List<OrthogonalEdge2i> edges = new ArrayList<>();
        // Edge i runs from corner i to the next one, wrapping to the first, so an edge index
        // names the same segment for as long as the polygon lives.
        for (int i = 0; i < corners.size(); i++) edges.add(new OrthogonalEdge2i(corners.get(i), corners.get((i + 1) % corners.size())));
        this.edges = List.copyOf(edges);
    }

    /**
     * Builds a polygon from a path that ends where it starts: the first corner is repeated as the
     * last element, and that repeat is not kept.
     */
    public static @NotNull OrthogonalPolygon fromClosedPath(@NotNull List<OrthogonalPoint2i> path) {
        return new OrthogonalPolygon(List.copyOf(path.subList(0, path.size() - 1)));
    }

    /** The distinct corners in walk order, without the closing repeat: a rectangle has four. */
    public @NotNull List<OrthogonalPoint2i> corners() { return corners; }

    /** The edges in walk order; edge i starts at corner i. */
    public @NotNull List<OrthogonalEdge2i> edges() { return edges; }

    public int minX() { return corners.stream().mapToInt(OrthogonalPoint2i::x).min().orElseThrow(); }

    public int maxX() { return corners.stream().mapToInt(OrthogonalPoint2i::x).max().orElseThrow(); }

    public int minZ() { return corners.stream().mapToInt(OrthogonalPoint2i::z).min().orElseThrow(); }

    public int maxZ() { return corners.stream().mapToInt(OrthogonalPoint2i::z).max().orElseThrow(); }

    /** The number of cells inside, edges included, saturating at Integer.MAX_VALUE. */
    public int cellCount() { return (int) Math.min(Integer.MAX_VALUE, CellRegion.of(this).cellCount()); }

    @Override
    public boolean equals(Object o) {
        return o instanceof OrthogonalPolygon && ((OrthogonalPolygon) o).corners.equals(corners);
    }

    @Override
    public int hashCode() { return corners.hashCode(); }
}
