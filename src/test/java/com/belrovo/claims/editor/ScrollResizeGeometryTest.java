/*
 * Checks the geometry behind resizing a claim with the scroll wheel: turning hotbar slot changes
 * into single steps, choosing the face a look ray hits, moving that face one block, and finding
 * the faces that meet at a corner. Boxes are six ints, min x, y, z then max x, y, z, all
 * inclusive.
 */
package com.belrovo.claims.editor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.belrovo.claims.editor.ScrollResizeGeometry.Face;

import java.util.EnumSet;

import org.junit.jupiter.api.Test;

class ScrollResizeGeometryTest {
    private static final int[] BOX = {0, 0, 0, 9, 9, 9};

    @Test
    void scrollStepCountsSingleNotches() {
        // Held slot 3 moving to 4 is one step forward; 0 to 8 is one step back because the nine
        // hotbar slots wrap around.
        assertEquals(1, ScrollResizeGeometry.scrollStep(3, 4, 3));
        assertEquals(-1, ScrollResizeGeometry.scrollStep(0, 8, 0));
        // The client may already be back on the held slot, or still on the slot it last sent.
        assertEquals(1, ScrollResizeGeometry.scrollStep(3, 4, 4));
        assertEquals(1, ScrollResizeGeometry.scrollStep(3, 5, 4));
        // A jump of three slots is not a single notch and yields 0.
        assertEquals(0, ScrollResizeGeometry.scrollStep(3, 6, 3));
    }

    @Test
    void targetFaceFollowsTheRay() {
        EnumSet<Face> all = ScrollResizeGeometry.allFaces(true);
        // From x 15 looking toward -x the ray hits the east face at x 9 first; with east left out
        // of the allowed set it goes on to the west face.
        assertEquals(Face.EAST, ScrollResizeGeometry.targetFace(15, 5, 5, -1, 0, 0, BOX, true, all));
        assertEquals(Face.WEST, ScrollResizeGeometry.targetFace(15, 5, 5, -1, 0, 0, BOX, true,
                EnumSet.complementOf(EnumSet.of(Face.EAST))));
        // From inside the box a ray going up hits the top face; a ray pointing away from the box
        // hits nothing.
        assertEquals(Face.UP, ScrollResizeGeometry.targetFace(5, 5, 5, 0, 1, 0, BOX, true, all));
        assertNull(ScrollResizeGeometry.targetFace(15, 5, 5, 1, 0, 0, BOX, true, all));
        // A 2D claim is a column: looking almost straight down still picks a side.
        EnumSet<Face> sides = ScrollResizeGeometry.allFaces(false);
        assertEquals(4, sides.size());
        // The small +x part of the nearly downward ray decides which side it reaches; a ray
        // straight up meets no side at all.
        assertEquals(Face.EAST, ScrollResizeGeometry.targetFace(5, 70, 5, 0.1, -0.99, 0, BOX, false, sides));
        assertNull(ScrollResizeGeometry.targetFace(5, 70, 5, 0, 1, 0, BOX, false, sides));
    }

    @Test
    void stepMovesAwayFromThePlayerWithinLimits() {
        // Seen from outside, pushing the wheel forward moves the east face inward.
        double facing = ScrollResizeGeometry.facing(Face.EAST, -1, 0, 0);
        // facing gives the sign of the look direction against the face, so the same wheel turn
        // moves the face the same way relative to the player: here east's max x goes from 9 to 8.
        int delta = ScrollResizeGeometry.directedStep(-1, facing);
        assertArrayEquals(new int[] {0, 0, 0, 8, 9, 9}, ScrollResizeGeometry.step(BOX, Face.EAST, delta));
        // A positive step on DOWN lowers min y to -1, growing the box.
        assertArrayEquals(new int[] {0, -1, 0, 9, 9, 9}, ScrollResizeGeometry.step(BOX, Face.DOWN, 1));
        // Steps that would put a minimum past its maximum, or push a coordinate beyond
        // Integer.MAX_VALUE, return null.
        assertNull(ScrollResizeGeometry.step(new int[] {0, 0, 0, 0, 0, 0}, Face.WEST, -1));
        assertNull(ScrollResizeGeometry.step(new int[] {0, 0, 0, Integer.MAX_VALUE, 0, 0}, Face.EAST, 1));
    }

    @Test
    void cornerFacesMeetAtTheCorner() {
        // Corner 9,0,0 sits on max x, min y and min z, the east, bottom and north faces; a 2D
        // claim has no bottom face.
        assertEquals(EnumSet.of(Face.EAST, Face.DOWN, Face.NORTH), ScrollResizeGeometry.cornerFaces(BOX, 9, 0, 0, true));
        assertEquals(EnumSet.of(Face.EAST, Face.NORTH), ScrollResizeGeometry.cornerFaces(BOX, 9, 0, 0, false));
        // On a claim one block wide a corner touches every face.
        assertEquals(ScrollResizeGeometry.allFaces(false),
                ScrollResizeGeometry.cornerFaces(new int[] {4, 0, 4, 4, 0, 4}, 4, 0, 4, false));
    }
}
