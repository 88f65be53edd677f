/*
 * Stores a set of integer grid cells as bands of rows, each band holding sorted runs of cells, and
 * provides set algebra, connectivity checks and conversion back to an orthogonal polygon. Regions
 * come from a polygon through of, or from an inclusive rectangle. combine slices both band lists
 * at every band boundary and merges the runs of each slice, while normalize and append keep the
 * result compact. components groups runs into edge-connected pieces with a union-find, which
 * isConnected, connectedBounds and connected use. toPolygon walks the outer boundary and turns its
 * corners back into cell coordinates, and no method changes an existing region's bands.
 */
package com.belrovo.geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public final class CellRegion {
    /**
     * Bands are ordered by z and do not overlap, and each has at least one run. Two touching bands
     * never have equal runs, because append merges them. An empty list means an empty region.
     */
    private final List<Band> bands;

    private CellRegion(List<Band> bands) {
        this.bands = bands;
    }

    /**
     * Cells on an edge or inside the polygon are included, so corner coordinates are cell
     * coordinates and edges are inclusive. Example: corners (0,0),(3,0),(3,2),(0,2) give one band
     * z 0..3 with run x 0..4, which is twelve cells.
     */
    public static CellRegion of(OrthogonalPolygon polygon) {
        // Every corner row and the row after it start a new slice. Horizontal edges lie only on
        // corner rows and crossings change only after them, so between two cuts every row has the
        // same runs.
        TreeSet<Long> rows = new TreeSet<>();
        for (OrthogonalPoint2i p : polygon.corners()) {
            rows.add((long) p.z());
            rows.add(p.z() + 1L);
        }
        List<Long> cuts = new ArrayList<>(rows);
        List<Band> bands = new ArrayList<>();
        for (int row = 0; row + 1 < cuts.size(); row++) {
            long z = cuts.get(row);
            List<Long> crossings = new ArrayList<>();
            List<Run> runs = new ArrayList<>();
            for (OrthogonalEdge2i edge : polygon.edges()) {
                if (edge.isHorizontal()) {
                    if (edge.start().z() == z) runs.add(new Run(edge.minX(), edge.maxX() + 1L));
                    continue;
                }
                // A vertical edge crosses rows from minZ up to but not including maxZ, so where
                // one edge ends and the next begins on the same row it is counted once. Its maxZ
                // row is covered by the horizontal edge lying there.
                if (edge.minZ() <= z && z < edge.maxZ()) crossings.add((long) edge.start().x());
                // Every cell on a vertical edge, both end rows included, belongs to the region
                // even where no crossing pair spans it.
                if (edge.minZ() <= z && z <= edge.maxZ()) runs.add(new Run(edge.start().x(), edge.start().x() + 1L));
            }
            // Vertical edges crossing this row pair up into interior spans.
            Collections.sort(crossings);
            // A span runs from one crossing to the next inclusive, hence the +1 on the right
            // crossing.
            for (int i = 0; i + 1 < crossings.size(); i += 2) runs.add(new Run(crossings.get(i), crossings.get(i + 1) + 1L));
            append(bands, z, cuts.get(row + 1), normalize(runs));
        }
        return new CellRegion(bands);
    }

    /**
     * Inclusive cell bounds become half-open limits in long, so maxX + 1 cannot overflow int.
     */
    public static CellRegion rectangle(int minX, int minZ, int maxX, int maxZ) {
        return rectangle(minX, minZ, maxX + 1L, maxZ + 1L);
    }

    private static CellRegion rectangle(long x0, long z0, long x1, long z1) {
        // Reversed or zero-width bounds give an empty region rather than a band with no cells.
        if (x0 >= x1 || z0 >= z1) return new CellRegion(Collections.emptyList());
        return new CellRegion(Collections.singletonList(new Band(z0, z1, Collections.singletonList(new Run(x0, x1)))));
    }

    /**
     * All three slice both regions at the same rows through combine; the number picks the
     * per-slice operation.
     */
    public CellRegion union(CellRegion other) { return combine(other, 0); }
    public CellRegion subtract(CellRegion other) { return combine(other, 1); }
    public CellRegion intersect(CellRegion other) { return combine(other, 2); }
    public boolean isEmpty() { return bands.isEmpty(); }
    /**
     * Other lies inside this region when nothing of it is left after removing this region.
     */
    public boolean containsAll(CellRegion other) { return other.subtract(this).isEmpty(); }
    public boolean intersects(CellRegion other) { return !intersect(other).isEmpty(); }

    /**
     * Binary search finds the band whose half-open z range holds z, then runs are scanned left to
     * right. Because runs are sorted, the first run starting past x ends the scan with false.
     */
    public boolean contains(int x, int z) {
        int low = 0;
        int high = bands.size() - 1;
        while (low <= high) {
            int middle = (low + high) >>> 1;
            Band band = bands.get(middle);
            if (z < band.z0) high = middle - 1;
            else if (z >= band.z1) low = middle + 1;
            else {
                for (Run run : band.runs) {
                    if (x < run.x0) return false;
                    if (x < run.x1) return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Bands and runs are ordered by z then x, so this is the leftmost cell of the lowest row.
     * toIntExact throws ArithmeticException if that cell is outside int range.
     */
    public OrthogonalPoint2i firstCell() {
        if (isEmpty()) throw new IllegalStateException("Empty region has no first cell.");
        return new OrthogonalPoint2i(Math.toIntExact(bands.get(0).runs.get(0).x0),
                Math.toIntExact(bands.get(0).z0));
    }

    /**
     * Adds width times height for every run; an overflow saturates to Long.MAX_VALUE instead of
     * throwing.
     */
    public long cellCount() {
        long count = 0L;
        for (Band band : bands) for (Run run : band.runs) {
            try {
                count = Math.addExact(count, Math.multiplyExact(run.x1 - run.x0, band.z1 - band.z0));
            } catch (ArithmeticException overflow) {
                return Long.MAX_VALUE;
            }
        }
        return count;
    }

    // operation: 0 = union, 1 = difference, otherwise intersection
    private CellRegion combine(CellRegion other, int operation) {
        // Cutting at every boundary of both band lists makes each slice lie wholly inside or
        // wholly outside each band, so one run list per side describes the whole slice.
        TreeSet<Long> cuts = new TreeSet<>();
        for (Band band : bands) {
            cuts.add(band.z0);
            cuts.add(band.z1);
        }
        for (Band band : other.bands) {
            cuts.add(band.z0);
            cuts.add(band.z1);
        }
        List<Long> rows = new ArrayList<>(cuts);
        List<Band> result = new ArrayList<>();
        int a = 0;
        int b = 0;
        // The pointers a and b only move forward, because slices and bands both ascend in z.
        for (int i = 0; i + 1 < rows.size(); i++) {
            long z = rows.get(i);
            while (a < bands.size() && bands.get(a).z1 <= z) a++;
            while (b < other.bands.size() && other.bands.get(b).z1 <= z) b++;
            // A band covers the slice only when its z0 is at or before z; otherwise that side is
            // empty for this slice.
            List<Run> first = a < bands.size() && bands.get(a).z0 <= z ? bands.get(a).runs : Collections.emptyList();
            List<Run> second = b < other.bands.size() && other.bands.get(b).z0 <= z
                    ? other.bands.get(b).runs : Collections.emptyList();
            List<Run> runs;
            if (operation == 0) {
                // The runs are copied before normalize, which sorts in place, so the input bands'
                // lists stay unchanged.
                runs = new ArrayList<>(first);
                runs.addAll(second);
                runs = normalize(runs);
            } else if (operation == 1) {
                runs = difference(first, second);
            } else {
                // Two-pointer sweep: the run that ends first cannot overlap anything further along
                // the other list, so it is the one advanced. Example: [0,5) and [3,8) give [3,5),
                // then the first list advances.
                runs = new ArrayList<>();
                int j = 0;
                int k = 0;
                while (j < first.size() && k < second.size()) {
                    Run x = first.get(j);
                    Run y = second.get(k);
                    long start = Math.max(x.x0, y.x0);
                    long end = Math.min(x.x1, y.x1);
                    if (start < end) runs.add(new Run(start, end));
                    if (x.x1 < y.x1) j++;
                    else k++;
                }
            }
            append(result, z, rows.get(i + 1), runs);
        }
        return new CellRegion(result);
    }

    /**
     * Sorts the given list in place by start, then merges runs that overlap or touch, so at least
     * one empty cell separates any two result runs. Example: [4,6),[0,2),[2,3) gives [0,3),[4,6).
     */
    private static List<Run> normalize(List<Run> runs) {
        runs.sort(Comparator.comparingLong(run -> run.x0));
        List<Run> result = new ArrayList<>();
        for (Run run : runs) {
            if (result.isEmpty() || result.get(result.size() - 1).x1 < run.x0) {
                result.add(run);
            } else {
                Run last = result.remove(result.size() - 1);
                result.add(new Run(last.x0, Math.max(last.x1, run.x1)));
            }
        }
        return result;
    }

    /**
     * Both lists must be sorted and disjoint. j is shared across the runs of first, which ascend,
     * so second runs ending before one run's start are skipped for good. Example: [0,10) minus
     * [2,4),[6,8) gives [0,2),[4,6),[8,10).
     */
    private static List<Run> difference(List<Run> first, List<Run> second) {
        List<Run> result = new ArrayList<>();
        int j = 0;
        for (Run a : first) {
            long cursor = a.x0;
            while (j < second.size() && second.get(j).x1 <= cursor) j++;
            for (int k = j; k < second.size() && second.get(k).x0 < a.x1; k++) {
                Run b = second.get(k);
                if (b.x0 > cursor) result.add(new Run(cursor, b.x0));
                cursor = Math.max(cursor, b.x1);
                if (cursor >= a.x1) break;
            }
            if (cursor < a.x1) result.add(new Run(cursor, a.x1));
        }
        return result;
    }

    /**
     * Empty slices are dropped, so no band is ever without runs. When the previous band ends
     * exactly at z0 and has equal runs, it is extended instead of a new band being added;
     * Run.equals makes this a value comparison.
     */
    private static void append(List<Band> bands, long z0, long z1, List<Run> runs) {
        if (runs.isEmpty()) return;
        if (!bands.isEmpty()) {
            Band last = bands.get(bands.size() - 1);
            if (last.z1 == z0 && last.runs.equals(runs)) {
                bands.set(bands.size() - 1, new Band(last.z0, z1, runs));
                return;
            }
        }
        bands.add(new Band(z0, z1, runs));
    }

    /**
     * Makes one rectangle per run and joins rectangles in touching bands when their x ranges share
     * at least one cell, so cells meeting only at a corner stay apart. Runs in the same band are
     * separated by gaps and never join directly. Each returned list is one edge-connected piece,
     * and pieces are ordered by their first rectangle.
     */
    private List<List<Rect>> components() {
        List<Rect> rects = new ArrayList<>();
        List<Integer> parents = new ArrayList<>();
        int previousStart = 0;
        int previousEnd = 0;
        long previousZ = Long.MIN_VALUE;
        for (Band band : bands) {
            int start = rects.size();
            for (Run run : band.runs) {
                // Each new rectangle starts as its own root.
                parents.add(rects.size());
                rects.add(new Rect(run.x0, band.z0, run.x1, band.z1));
            }
            if (previousZ == band.z0) {
                int a = previousStart;
                int b = start;
                while (a < previousEnd && b < rects.size()) {
                    Rect first = rects.get(a);
                    Rect second = rects.get(b);
                    if (first.x0 < second.x1 && second.x0 < first.x1) {
                        parents.set(root(parents, b), root(parents, a));
                    }
                    // Whichever rectangle ends first in x cannot overlap later ones in the other
                    // band, so it is the one skipped.
                    if (first.x1 < second.x1) a++;
                    else b++;
                }
            }
            previousStart = start;
            previousEnd = rects.size();
            previousZ = band.z1;
        }
        Map<Integer, List<Rect>> groups = new LinkedHashMap<>();
        for (int i = 0; i < rects.size(); i++) {
            groups.computeIfAbsent(root(parents, i), ignored -> new ArrayList<>()).add(rects.get(i));
        }
        return new ArrayList<>(groups.values());
    }

    // Union-find lookup with path halving.
    private static int root(List<Integer> parents, int i) {
        while (parents.get(i) != i) {
            parents.set(i, parents.get(parents.get(i)));
            i = parents.get(i);
        }
        return i;
    }

    /**
     * An empty region has no pieces and counts as connected.
     */
    public boolean isConnected() { return components().size() <= 1; }

    /**
     * Takes an inclusive seed rectangle and returns inclusive bounds {minX, minZ, maxX, maxZ} that
     * cover every piece sharing a cell with it, or null when none does. Several touching pieces
     * are merged into one box.
     */
    public int[] connectedBounds(int minX, int minZ, int maxX, int maxZ) {
        Rect seed = new Rect(minX, minZ, maxX + 1L, maxZ + 1L);
        long x0 = Long.MAX_VALUE;
        long z0 = Long.MAX_VALUE;
        long x1 = Long.MIN_VALUE;
        long z1 = Long.MIN_VALUE;
        for (List<Rect> component : components()) {
            boolean touches = false;
            for (Rect rect : component) {
                if (rect.intersects(seed)) {
                    touches = true;
                    break;
                }
            }
            if (!touches) continue;
            for (Rect rect : component) {
                x0 = Math.min(x0, rect.x0);
                z0 = Math.min(z0, rect.z0);
                x1 = Math.max(x1, rect.x1);
                z1 = Math.max(z1, rect.z1);
            }
        }
        // Exclusive upper limits are turned back into inclusive cell coordinates.
        return x0 == Long.MAX_VALUE ? null : new int[] { Math.toIntExact(x0), Math.toIntExact(z0),
                Math.toIntExact(x1 - 1L), Math.toIntExact(z1 - 1L) };
    }

    // Joins separate components by adding corridors between their closest cells until one remains.
    public CellRegion connected() {
        CellRegion result = this;
        // Components are recomputed after each corridor. The corridor joins the two closest cells,
        // so at least their two pieces merge and the loop ends. A region that is already
        // connected, or empty, is returned as is.
        for (List<List<Rect>> groups = result.components(); groups.size() > 1; groups = result.components()) {
            long distance = Long.MAX_VALUE;
            long ax = 0L;
            long az = 0L;
            long bx = 0L;
            long bz = 0L;
            for (int i = 0; i < groups.size(); i++) {
                for (int j = i + 1; j < groups.size(); j++) {
                    for (Rect a : groups.get(i)) for (Rect b : groups.get(j)) {
                        // x and z clamp b's low corner into a, then tx and tz clamp that point
                        // into b, which gives the nearest cell pair along each axis. Example: a =
                        // x 0..3, z 0..2 and b = x 5..7, z 4..6 (half-open) give x = 2, z = 1, tx
                        // = 5, tz = 4, d = 6.
                        long x = Math.max(a.x0, Math.min(b.x0, a.x1 - 1L));
                        long z = Math.max(a.z0, Math.min(b.z0, a.z1 - 1L));
                        long tx = Math.max(b.x0, Math.min(x, b.x1 - 1L));
                        long tz = Math.max(b.z0, Math.min(z, b.z1 - 1L));
                        long d = Math.abs(x - tx) + Math.abs(z - tz);
                        // The strict comparison keeps the first pair found when distances tie.
                        if (d < distance) {
                            distance = d;
                            ax = x;
                            az = z;
                            bx = tx;
                            bz = tz;
                        }
                    }
                }
            }
            // The corridor is an L shape: one leg runs along row az between ax and bx, the other
            // along column bx between az and bz, and they meet at (bx, az). Each leg is three
            // cells thick, with its middle line extended one cell past both ends.
            long left = Math.min(ax, bx);
            long right = Math.max(ax, bx);
            long top = Math.min(az, bz);
            long bottom = Math.max(az, bz);
            result = result.union(rectangle(left, az - 1L, right + 1L, az + 2L))
                    .union(rectangle(left - 1L, az, right + 2L, az + 1L))
                    .union(rectangle(bx - 1L, top, bx + 2L, bottom + 1L))
                    .union(rectangle(bx, top - 1L, bx + 1L, bottom + 2L));
        }
        return result;
    }

    /**
     * Builds directed boundary edges in vertex coordinates (cell corners), keyed by start vertex:
     * top edges go +x, right +z, bottom -x and left -z. Top and bottom edges are only the parts of
     * a run that the touching band above or below does not cover.
     */
    public OrthogonalPolygon toPolygon() {
        Map<Vertex, Vertex> outgoing = new HashMap<>();
        int edgeCount = 0;
        for (int i = 0; i < bands.size(); i++) {
            Band band = bands.get(i);
            // Bands count as neighbours only when their z ranges meet; a gap in z leaves that side
            // fully exposed.
            List<Run> above = i > 0 && bands.get(i - 1).z1 == band.z0 ? bands.get(i - 1).runs : Collections.emptyList();
            List<Run> below = i + 1 < bands.size() && bands.get(i + 1).z0 == band.z1 ? bands.get(i + 1).runs : Collections.emptyList();
            for (Run run : band.runs) {
                edge(outgoing, run.x0, band.z1, run.x0, band.z0);
                edge(outgoing, run.x1, band.z0, run.x1, band.z1);
                edgeCount += 2;
            }
            for (Run run : difference(band.runs, above)) {
                edge(outgoing, run.x0, band.z0, run.x1, band.z0);
                edgeCount++;
            }
            for (Run run : difference(band.runs, below)) {
                edge(outgoing, run.x1, band.z1, run.x0, band.z1);
                edgeCount++;
            }
        }
        if (outgoing.isEmpty()) throw new IllegalArgumentException("The resulting claim is empty.");
        // The walk starts at the lowest, then leftmost, vertex.
        Vertex start = Collections.min(outgoing.keySet(), Comparator.comparingLong((Vertex v) -> v.z)
                .thenComparingLong(v -> v.x));
        List<Vertex> contour = new ArrayList<>();
        Vertex current = start;
        do {
            contour.add(current);
            current = outgoing.get(current);
            // A missing successor, or a walk longer than the number of edges, means the edges do
            // not form a single cycle.
            if (current == null || contour.size() > edgeCount)
                throw new IllegalArgumentException("Merged claim boundary could not be followed.");
        } while (!current.equals(start));
        // Fewer visited edges than were built means another cycle exists, from a hole or a second
        // piece.
        if (contour.size() != edgeCount)
            throw new IllegalArgumentException("The resulting claim has a hole or disconnected boundary.");
        List<Vertex> turns = new ArrayList<>();
        // Only vertices where the direction changes are kept, which drops points that split a
        // straight side at band boundaries.
        for (int i = 0; i < contour.size(); i++) {
            Vertex previous = contour.get((i + contour.size() - 1) % contour.size());
            Vertex vertex = contour.get(i);
            Vertex next = contour.get((i + 1) % contour.size());
            if (direction(previous, vertex) != direction(vertex, next)) turns.add(vertex);
        }
        // Convert boundary vertices to the cell coordinates of the claim corners.
        List<OrthogonalPoint2i> corners = new ArrayList<>();
        for (int i = 0; i < turns.size(); i++) {
            Vertex vertex = turns.get(i);
            // Directions are rotated by one, so a side going +z moves the corner one cell left and
            // a side going -x moves it one cell up, onto the cell inside the corner. Example:
            // cells x 0..4, z 0..3 turn vertex (4,0) into cell (3,0) and vertex (4,3) into cell
            // (3,2).
            int incoming = (direction(turns.get((i + turns.size() - 1) % turns.size()), vertex) + 1) % 4;
            int next = (direction(vertex, turns.get((i + 1) % turns.size())) + 1) % 4;
            long x = vertex.x - ((incoming == 2 || next == 2) ? 1 : 0);
            long z = vertex.z - ((incoming == 3 || next == 3) ? 1 : 0);
            OrthogonalPoint2i point = new OrthogonalPoint2i(Math.toIntExact(x), Math.toIntExact(z));
            // The converted corner cell must belong to the region.
            if (!contains(point.x(), point.z()))
                throw new IllegalArgumentException("Merged claim boundary could not be followed.");
            // A side one cell long maps two vertices onto one cell, so the repeat is skipped.
            if (corners.isEmpty() || !corners.get(corners.size() - 1).equals(point)) corners.add(point);
        }
        boolean changed;
        // Removes one corner at a time that equals a neighbour or lies in line with both
        // neighbours, rescanning after each removal, until none is left or fewer than four remain.
        do {
            changed = false;
            for (int i = 0; i < corners.size() && corners.size() >= 4; i++) {
                OrthogonalPoint2i a = corners.get((i + corners.size() - 1) % corners.size());
                OrthogonalPoint2i b = corners.get(i);
                OrthogonalPoint2i c = corners.get((i + 1) % corners.size());
                if (a.equals(b) || b.equals(c) || (a.x() == b.x() && b.x() == c.x())
                        || (a.z() == b.z() && b.z() == c.z())) {
                    corners.remove(i);
                    changed = true;
                    break;
                }
            }
        } while (changed);
        // Example: a single row of three cells yields corners (0,0), (2,0), (0,0), which is fewer
        // than four, so it is rejected.
        if (corners.size() < 4) throw new IllegalArgumentException("The resulting claim is too narrow.");
        // The first corner is repeated to close the path for fromClosedPath.
        corners.add(corners.get(0));
        return OrthogonalPolygon.fromClosedPath(corners);
    }

    /**
     * Each vertex may start only one boundary edge. A second edge means two stretches of boundary
     * meet at a single point, as with cells touching only at a corner.
     */
    private static void edge(Map<Vertex, Vertex> edges, long x0, long z0, long x1, long z1) {
        if (edges.put(new Vertex(x0, z0), new Vertex(x1, z1)) != null)
            throw new IllegalArgumentException("The resulting claim has a pinched boundary.");
    }

    // 0 = +x, 1 = +z, 2 = -x, 3 = -z
    private static int direction(Vertex a, Vertex b) {
        // Edges are axis-aligned, so one comparison settles the direction; equal points fall
        // through to 3.
        return b.x > a.x ? 0 : b.z > a.z ? 1 : b.x < a.x ? 2 : 3;
    }

    /**
     * Half-open cell range [x0, x1) within a band; value equality lets append compare run lists.
     */
    private static final class Run {
        final long x0;
        final long x1;

        Run(long x0, long x1) {
            this.x0 = x0;
            this.x1 = x1;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Run && ((Run) o).x0 == x0 && ((Run) o).x1 == x1;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(x0) * 31 + Long.hashCode(x1);
        }
    }

    /**
     * Half-open row range [z0, z1) where every row has the same runs.
     */
    private static final class Band {
        final long z0;
        final long z1;
        final List<Run> runs;

        Band(long z0, long z1, List<Run> runs) {
            this.z0 = z0;
            this.z1 = z1;
            this.runs = runs;
        }
    }

    /**
     * One run of one band as a half-open rectangle, used for connectivity and bounds.
     */
    private static final class Rect {
        final long x0;
        final long z0;
        final long x1;
        final long z1;

        Rect(long x0, long z0, long x1, long z1) {
            this.x0 = x0;
            this.z0 = z0;
            this.x1 = x1;
            this.z1 = z1;
        }

        boolean intersects(Rect b) {
            // The comparisons are strict, so rectangles that only share a side do not intersect.
            return x0 < b.x1 && b.x0 < x1 && z0 < b.z1 && b.z0 < z1;
        }
    }

    /**
     * Grid corner point with value equality and hashing, so it can key the boundary map.
     */
    private static final class Vertex {
        final long x;
        final long z;

        Vertex(long x, long z) {
            this.x = x;
            this.z = z;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Vertex && ((Vertex) o).x == x && ((Vertex) o).z == z;
        }

        @Override
        public int hashCode() { return Long.hashCode(x) * 31 + Long.hashCode(z); }
    }
}
