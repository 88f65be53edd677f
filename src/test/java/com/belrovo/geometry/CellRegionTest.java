/*
 * Checks CellRegion's cell set operations and its conversion to and from an OrthogonalPolygon of
 * corner cells, including the regions that toPolygon refuses. Rectangle bounds are inclusive, so
 * rectangle(0, 0, 4, 2) covers 5 by 3 cells.
 */
package com.belrovo.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class CellRegionTest {

    private static OrthogonalPoint2i p(int x, int z) { return new OrthogonalPoint2i(x, z); }

    @Test
    void unionTurnsIntoCornerCellsAndBack() {
        // The two rectangles hold 15 and 9 cells, giving the 24 counted below, and the corners
        // walk the L's outline in cell coordinates.
        CellRegion ell = CellRegion.rectangle(0, 0, 4, 2).union(CellRegion.rectangle(0, 3, 2, 5));
        OrthogonalPolygon polygon = ell.toPolygon();
        assertEquals(List.of(p(0, 0), p(4, 0), p(4, 2), p(2, 2), p(2, 5), p(0, 5)), polygon.corners());
        CellRegion back = CellRegion.of(polygon);
        assertTrue(back.containsAll(ell) && ell.containsAll(back));
        assertEquals(24, back.cellCount());
    }

    @Test
    void subtractAndConnectivity() {
        // The 5 by 5 square has 25 cells and the 2 by 2 corner at 3..4 removes 4, leaving 21; (2,
        // 4) stays because only x 3..4 was cut.
        CellRegion notched = CellRegion.rectangle(0, 0, 4, 4).subtract(CellRegion.rectangle(3, 3, 4, 4));
        assertEquals(21, notched.cellCount());
        assertFalse(notched.contains(3, 3));
        assertTrue(notched.contains(2, 4));

        // Cells touching only at a corner are two pieces; connected() joins them with a corridor.
        CellRegion diagonal = CellRegion.rectangle(0, 0, 1, 1).union(CellRegion.rectangle(2, 2, 3, 3));
        assertFalse(diagonal.isConnected());
        assertThrows(IllegalArgumentException.class, diagonal::toPolygon);
        assertTrue(diagonal.connected().isConnected());

        // Removing the single centre cell leaves a hole, so the cells stay joined while toPolygon
        // still throws, as it does for the split region.
        CellRegion ring = CellRegion.rectangle(0, 0, 4, 4).subtract(CellRegion.rectangle(2, 2, 2, 2));
        assertTrue(ring.isConnected());
        assertThrows(IllegalArgumentException.class, ring::toPolygon);
    }
}
