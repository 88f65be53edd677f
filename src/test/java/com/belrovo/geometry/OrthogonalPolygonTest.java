package com.belrovo.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class OrthogonalPolygonTest {

    private static OrthogonalPoint2i p(int x, int z) { return new OrthogonalPoint2i(x, z); }

    @Test
    void lShapeHasCornersEdgesBoundsAndCells() {
        OrthogonalPolygon l = OrthogonalPolygon.fromClosedPath(
                List.of(p(0, 0), p(4, 0), p(4, 2), p(2, 2), p(2, 5), p(0, 5), p(0, 0)));
        assertEquals(6, l.corners().size());
        assertEquals(6, l.edges().size());
        OrthogonalEdge2i first = l.edges().get(0);
        assertTrue(first.isHorizontal());
        assertEquals(4, first.length());
        assertEquals(OrthogonalDirection.NORTH, first.outwardDirectionForPositiveOffset());
        // The last edge closes the outline back to the first corner.
        assertEquals(new OrthogonalEdge2i(p(0, 5), p(0, 0)), l.edges().get(5));
        assertEquals(List.of(0, 4, 0, 5), List.of(l.minX(), l.maxX(), l.minZ(), l.maxZ()));
        assertEquals(24, l.cellCount());
    }
}
