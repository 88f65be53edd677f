package com.belrovo.claims.editor;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Math for dragging one face of a box claim with the hotbar scroll wheel. Bounds are
 * {@code {minX, minY, minZ, maxX, maxY, maxZ}}, inclusive block coordinates, so the box's far
 * faces lie at max + 1.
 */
public final class ScrollResizeGeometry {
    private static final int HOTBAR_SLOTS = 9;

    private ScrollResizeGeometry() {}

    /** A face of the box; 2D claims use only the four sides. */
    public enum Face {
        NORTH(2, false),
        SOUTH(2, true),
        WEST(0, false),
        EAST(0, true),
        DOWN(1, false),
        UP(1, true);

        // Index into the bounds array: axis for the min face, axis + 3 for the max face.
        private final int axis;
        private final boolean positive;

        Face(int axis, boolean positive) {
            this.axis = axis;
            this.positive = positive;
        }
    }

    /**
     * The notch the wheel moved: +1 toward the next slot, -1 toward the previous one, wrapping
     * around the hotbar, or 0 when the slot change was no single notch (a number key, say). The
     * client may already have been reset to the held slot or may still be on the slot it last
     * sent, so a notch from either counts, the last sent one first.
     */
    public static int scrollStep(int heldSlot, int newSlot, int clientSlot) {
        int fromClient = notch(clientSlot, newSlot);
        return fromClient != 0 ? fromClient : notch(heldSlot, newSlot);
    }

    private static int notch(int from, int to) {
        int difference = Math.floorMod(to - from + 1, HOTBAR_SLOTS) - 1;
        return Math.abs(difference) == 1 ? difference : 0;
    }

    /**
     * The allowed face that the ray from the eye along the look direction meets first: the face
     * looked at from outside, or the one looked through from inside. A 2D claim is a whole column,
     * so height plays no part and looking up or down still picks a side. Null when the ray meets
     * no allowed face.
     */
    public static @Nullable Face targetFace(double eyeX, double eyeY, double eyeZ,
                                            double lookX, double lookY, double lookZ,
                                            int @NotNull [] bounds, boolean threeDimensional,
                                            @NotNull EnumSet<Face> allowedFaces) {
        double[] eye = {eyeX, eyeY, eyeZ};
        double[] look = {lookX, lookY, lookZ};
        Face best = null;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (Face face : allowedFaces) {
            int axis = face.axis;
            if (look[axis] == 0 || (axis == 1 && !threeDimensional)) continue;
            double plane = face.positive ? bounds[axis + 3] + 1.0 : bounds[axis];
            double distance = (plane - eye[axis]) / look[axis];
            if (distance < 0 || distance >= bestDistance) continue;
            boolean onFace = true;
            for (int other = 0; other < 3; other++) {
                if (other == axis || (other == 1 && !threeDimensional)) continue;
                double at = eye[other] + distance * look[other];
                onFace &= at >= bounds[other] && at <= bounds[other + 3] + 1.0;
            }
            if (onFace) {
                best = face;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * How much the look direction points out through the face: positive when looking at it from
     * inside, negative when looking at it from outside.
     */
    public static double facing(@NotNull Face face, double lookX, double lookY, double lookZ) {
        double along = face.axis == 0 ? lookX : face.axis == 1 ? lookY : lookZ;
        return face.positive ? along : -along;
    }

    /**
     * Turns a scroll notch into an outward face movement. Scrolling toward the previous slot (the
     * wheel pushed forward) moves the face away from the player, so from outside it shrinks the
     * claim and from inside it grows it; a face seen edge-on counts as seen from inside.
     */
    public static int directedStep(int scroll, double facing) {
        return facing < 0 ? scroll : -scroll;
    }

    /**
     * Bounds with the face moved {@code delta} blocks outward (negative moves it inward), or null
     * when that would turn the box inside out or leave the int range.
     */
    public static int @Nullable [] step(int @NotNull [] bounds, @NotNull Face face, int delta) {
        int index = face.positive ? face.axis + 3 : face.axis;
        long moved = bounds[index] + (long) (face.positive ? delta : -delta);
        if (moved != (int) moved) return null;
        int[] next = bounds.clone();
        next[index] = (int) moved;
        return next[face.axis] > next[face.axis + 3] ? null : next;
    }

    /** Every face that can be dragged: all six for a 3D claim, the four sides for a 2D one. */
    public static @NotNull EnumSet<Face> allFaces(boolean threeDimensional) {
        return threeDimensional ? EnumSet.allOf(Face.class) : EnumSet.of(Face.NORTH, Face.SOUTH, Face.WEST, Face.EAST);
    }

    /**
     * The faces that meet at the corner block x, y, z (y only for a 3D claim). On a claim one
     * block wide both faces of that axis meet there, so such a corner can allow every face, and
     * then counts as no corner at all.
     */
    public static @NotNull EnumSet<Face> cornerFaces(int @NotNull [] bounds, int x, int y, int z, boolean threeDimensional) {
        int[] at = {x, y, z};
        EnumSet<Face> faces = EnumSet.noneOf(Face.class);
        for (Face face : allFaces(threeDimensional)) {
            if (at[face.axis] == bounds[face.positive ? face.axis + 3 : face.axis]) faces.add(face);
        }
        return faces;
    }
}
