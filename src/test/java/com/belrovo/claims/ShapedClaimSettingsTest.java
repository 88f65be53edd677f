/*
 * Checks that ShapedClaimSettings judges a plain rectangle by the minimum width and area passed to
 * each call, and any other polygon by its own minimum width and area, given as the third and
 * fourth constructor arguments, returning a Shortfall with the broken rule or null.
 */
package com.belrovo.claims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.belrovo.claims.ShapedClaimSettings.Shortfall;
import com.belrovo.geometry.OrthogonalPoint2i;
import com.belrovo.geometry.OrthogonalPolygon;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ShapedClaimSettingsTest {
    /**
     * Builds a polygon from x,z pairs and repeats the first point to close the path; corners are
     * inclusive cell coordinates, so 0..3 spans 4 cells.
     */
    private static OrthogonalPolygon path(int... xz) {
        List<OrthogonalPoint2i> points = new ArrayList<>();
        for (int i = 0; i < xz.length; i += 2) {
            points.add(new OrthogonalPoint2i(xz[i], xz[i + 1]));
        }
        points.add(points.get(0));
        return OrthogonalPolygon.fromClosedPath(points);
    }

    @Test
    void rectanglesUseTheRectangleMinimumsAndShapesTheirOwn() {
        ShapedClaimSettings settings = new ShapedClaimSettings(true, true, 3, 30);
        // A 4x4 rectangle: wide enough for width 4, but 16 cells are below the rectangle area of 20.
        OrthogonalPolygon square = path(0, 0, 3, 0, 3, 3, 0, 3);
        // A rectangle takes the minimums given in the call, width 4 and area 16 here, not the
        // shape minimums 3 and 30.
        assertNull(settings.creationShortfall(square, 4, 16));
        Shortfall small = settings.creationShortfall(square, 4, 20);
        assertEquals(Shortfall.Rule.TOO_SMALL, small.rule());
        assertEquals(20, small.minimum());
        assertEquals(Shortfall.Rule.TOO_NARROW, settings.creationShortfall(square, 5, 1).rule());

        // An L of 10x10 with a 6x6 notch: 64 cells, but its arms are 4 wide with edges of length 3.
        OrthogonalPolygon ell = path(0, 0, 9, 0, 9, 3, 3, 3, 3, 9, 0, 9);
        // The L is not a rectangle, so the call's 50 and 500 are ignored; its 4-wide arms meet
        // width 3 and its 64 cells meet area 30, while a minimum width of 5 fails.
        assertNull(settings.creationShortfall(ell, 50, 500));
        assertEquals(Shortfall.Rule.TOO_NARROW, new ShapedClaimSettings(true, true, 5, 1).creationShortfall(ell, 1, 1).rule());
    }

    @Test
    void resizeAcceptsAnAreaBelowTheMinimumWhenItDoesNotShrink() {
        ShapedClaimSettings settings = new ShapedClaimSettings(true, true, 1, 100);
        OrthogonalPolygon ell = path(0, 0, 9, 0, 9, 3, 3, 3, 3, 9, 0, 9);
        // The last argument is the area before the resize: 64 cells is below 100, but growing from
        // 60 is accepted, while shrinking from 70 is not.
        assertNull(settings.resizeShortfall(ell, 1, 1, 60));
        assertEquals(Shortfall.Rule.TOO_SMALL, settings.resizeShortfall(ell, 1, 1, 70).rule());
    }
}
