package com.belrovo.claims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrovo.geometry.OrthogonalPoint2i;
import com.belrovo.geometry.OrthogonalPolygon;

import java.util.List;

import org.junit.jupiter.api.Test;

class ClaimBoundsTest {

    private static OrthogonalPoint2i p(int x, int z) { return new OrthogonalPoint2i(x, z); }

    @Test
    void shapedBoundsCountOnlyThePolygonsColumns() {
        OrthogonalPolygon l = OrthogonalPolygon.fromClosedPath(
                List.of(p(0, 0), p(4, 0), p(4, 2), p(2, 2), p(2, 5), p(0, 5), p(0, 0)));
        ClaimBounds shaped = ClaimBounds.shaped(l, 60, 70);
        assertTrue(shaped.isShaped());
        assertEquals(List.of(5, 6, 11), List.of(shaped.xLength(), shaped.zLength(), shaped.yHeight()));
        assertEquals(24, shaped.area());
        assertTrue(shaped.containsColumn(2, 5));
        assertFalse(shaped.containsColumn(3, 3));
        assertEquals(ClaimBounds.shaped(l, 60, 70), shaped);
        assertNotEquals(ClaimBounds.rectangle(0, 60, 0, 4, 70, 5), shaped);
    }

    @Test
    void rectangleCoversItsBox() {
        ClaimBounds box = ClaimBounds.rectangle(-2, 0, 10, 17, 5, 29);
        assertFalse(box.isShaped());
        assertEquals(400, box.area());
        assertTrue(box.containsColumn(17, 10));
        assertFalse(box.containsColumn(18, 10));
        assertEquals(List.of(p(-2, 10), p(17, 10), p(17, 29), p(-2, 29)), box.polygon().corners());
    }
}
