/*
 * Finds the claim corner that lies nearest along a view ray. Each candidate block center is tested
 * against the ray, and the smallest forward distance is kept in one Closest accumulator.
 * closestCorner goes through every claim in the matching world. It sends three-dimensional corners
 * and their inward neighbours through considerCorner and offer, and all other corners through
 * considerCornerPillar. Every candidate reports the real corner position, even when a neighbour
 * block was tested. beatsClickedBlock and withinVanillaReach then take the returned CornerHit
 * distance to decide whether the corner beats a clicked block and whether it is within normal
 * reach.
 */
package com.belrovo.neoforge.mc1_21_11;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.geometry.OrthogonalPoint2i;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves which claim corner, if any, lies closest along the player's view ray. Three-dimensional
 * claims test each corner block and its neighbours inside the claim; other claims and shaped-claim
 * corners are tested as vertical pillars whose height follows the view ray, clamped to the claim.
 */
final class CornerRaycast {

    /**
     * Largest allowed miss, in blocks, between the ray and a tested point; offer applies the same
     * limit as its square, 1.2 × 1.2 = 1.44.
     */
    private static final double THRESHOLD = 1.2;
    /**
     * How many blocks farther along the ray than the clicked block a corner may lie and still win
     * in beatsClickedBlock.
     */
    private static final double CLICKED_TOLERANCE = 2.0;

    private CornerRaycast() {
    }

    /**
     * A claim corner resolved by {@link #closestCorner}: the corner's block position and how far along
     * the view ray the tested block center projects from the eye.
     */
    static final class CornerHit {

        private final @NotNull BlockPos pos;
        private final double distanceAlongView;

        private CornerHit(@NotNull BlockPos pos, double distanceAlongView) {
            this.pos = pos;
            this.distanceAlongView = distanceAlongView;
        }

        /** The corner block position. */
        @NotNull BlockPos pos() {
            return pos;
        }

        /** Distance from the eye to the corner, along the view ray. */
        double distanceAlongView() {
            return distanceAlongView;
        }
    }

    /**
     * Returns null when no corner of any claim passes both the distance range and the miss
     * threshold. Claims are matched to the world by exact key equality. worldMinY and worldMaxY
     * only matter for flat three-dimensional claims, where they stop the above and below tests at
     * the world's height limits.
     */
    static @Nullable CornerHit closestCorner(@NotNull List<ClaimSnapshot> claims, @NotNull String worldKey,
            @NotNull Vec3 eye, @NotNull Vec3 view, double maxDistance, int worldMinY, int worldMaxY) {
        // One accumulator is shared by every claim, so the result is the nearest corner over the
        // whole list and not only within one claim.
        Closest closest = new Closest();
        for (ClaimSnapshot claim : claims) {
            if (!claim.worldKey().equals(worldKey)) {
                continue;
            }
            ClaimBounds bounds = claim.bounds();
            if (bounds.isShaped()) {
                // Polygon corners are tested only at the corner column itself, with no inward
                // neighbours, so the pillar and corner coordinates passed are the same.
                for (OrthogonalPoint2i corner : bounds.polygon().corners()) {
                    considerCornerPillar(closest, eye, view, maxDistance, bounds,
                            corner.x(), corner.z(), corner.x(), corner.z());
                }
                continue;
            }
            // When minX equals maxX (or minZ equals maxZ), the array holds the same value twice
            // and that corner is tested twice; Closest replaces only on a strictly smaller
            // distance, so the repeat changes nothing.
            for (int x : new int[] {bounds.minX(), bounds.maxX()}) {
                for (int z : new int[] {bounds.minZ(), bounds.maxZ()}) {
                    if (claim.threeDimensional()) {
                        for (int y : new int[] {bounds.minY(), bounds.maxY()}) {
                            considerCorner(closest, eye, view, maxDistance, worldMinY, worldMaxY, bounds, x, y, z);
                        }
                    } else {
                        considerCornerPillar(closest, eye, view, maxDistance, bounds, x, z, x, z);
                        // Pillars just inside the claim also resolve to this corner.
                        if (bounds.maxX() - bounds.minX() >= 1) {
                            // Worked example: with minX 10 and maxX 20, corner x 10 also tests
                            // column 11 and corner x 20 tests column 19, and both still report x
                            // 10 or 20.
                            int insideX = x == bounds.minX() ? x + 1 : x - 1;
                            considerCornerPillar(closest, eye, view, maxDistance, bounds, insideX, z, x, z);
                        }
                        if (bounds.maxZ() - bounds.minZ() >= 1) {
                            int insideZ = z == bounds.minZ() ? z + 1 : z - 1;
                            considerCornerPillar(closest, eye, view, maxDistance, bounds, x, insideZ, x, z);
                        }
                    }
                }
            }
        }
        return closest.toHit();
    }

    /**
     * A missing clicked block always lets the corner win, and so does a clicked block whose center
     * projects behind the eye. Otherwise both are compared as projections onto view: if the
     * clicked center lies 5 along the ray, a corner at 6.5 wins because 6.5 ≤ 7, and one at 7.5
     * loses.
     */
    static boolean beatsClickedBlock(@NotNull Vec3 eye, @NotNull Vec3 view, @Nullable BlockPos clicked,
            double cornerDistanceAlongView) {
        if (clicked == null) {
            return true;
        }
        Vec3 clickedCenter = new Vec3(clicked.getX() + 0.5, clicked.getY() + 0.5, clicked.getZ() + 0.5);
        double clickedDistanceAlongView = clickedCenter.subtract(eye).dot(view);
        return clickedDistanceAlongView < 0.0
                || cornerDistanceAlongView <= clickedDistanceAlongView + CLICKED_TOLERANCE;
    }

    /**
     * Passes if either the distance along the ray or the straight-line distance to the corner
     * block's center is within reach; squares are compared so no square root is needed.
     */
    static boolean withinVanillaReach(@NotNull Vec3 eye, @NotNull CornerHit corner, double vanillaReach) {
        return corner.distanceAlongView() <= vanillaReach
                || eye.distanceToSqr(Vec3.atCenterOf(corner.pos())) <= vanillaReach * vanillaReach;
    }

    /**
     * Treats a column as a vertical pillar and works in the horizontal plane. The tested height is
     * where the ray passes the column, clamped into the claim's Y range. The pillar counts only if
     * the horizontal miss and the vertical miss together stay within THRESHOLD.
     */
    private static void considerCornerPillar(@NotNull Closest closest, @NotNull Vec3 eye, @NotNull Vec3 view,
            double maxDistance, @NotNull ClaimBounds bounds, int pillarX, int pillarZ, int cornerX, int cornerZ) {
        double centerX = pillarX + 0.5;
        double centerZ = pillarZ + 0.5;
        double distanceAlongView;
        double off;
        int cornerY;
        double aboveOrBelow;
        // A near-zero horizontal view component would make the flat vector unusable as a divisor
        // below.
        if (Math.abs(view.x) + Math.abs(view.z) < 1e-12) {
            // Looking straight up or down: measure from the eye itself.
            distanceAlongView = 0.0;
            off = Math.hypot(eye.x - centerX, eye.z - centerZ);
            cornerY = clampToHeight(eye.y, bounds);
            aboveOrBelow = Math.abs(eye.y - (cornerY + 0.5));
        } else {
            Vec3 flat = new Vec3(view.x, 0.0, view.z);
            distanceAlongView = ((centerX - eye.x) * flat.x + (centerZ - eye.z) * flat.z) / flat.lengthSqr();
            // A 2D cross product divided by the flat length gives the perpendicular horizontal
            // distance from the ray's line to the pillar center.
            off = Math.abs((centerX - eye.x) * flat.z - (centerZ - eye.z) * flat.x) / flat.length();
            double heightAtCorner = eye.y + distanceAlongView * view.y;
            // Example: claim Y from 60 to 100 and ray height 120.3 give cornerY 100 and a vertical
            // miss of |120.3 − 100.5| = 19.8, so the pillar is rejected.
            cornerY = clampToHeight(heightAtCorner, bounds);
            aboveOrBelow = Math.abs(heightAtCorner - (cornerY + 0.5));
        }
        // In the straight up or down case the distance is 0, so only the horizontal and vertical
        // misses can reject the pillar.
        if (distanceAlongView < 0.0 || distanceAlongView > maxDistance) {
            return;
        }
        if (Math.hypot(off, aboveOrBelow) > THRESHOLD) {
            return;
        }
        // The hit reports the corner column, so an inward pillar still resolves to its corner.
        closest.offer(new BlockPos(cornerX, cornerY, cornerZ), distanceAlongView);
    }

    /**
     * Clamps first and floors afterwards, so 64.7 inside the range gives 64, and any value below
     * minY gives minY.
     */
    private static int clampToHeight(double y, @NotNull ClaimBounds bounds) {
        return (int) Math.floor(Math.max(bounds.minY(), Math.min(bounds.maxY(), y)));
    }

    /**
     * Tests the corner block and one block one step inward along each axis that has room, and
     * every one of these tests reports the corner itself.
     */
    private static void considerCorner(@NotNull Closest closest, @NotNull Vec3 eye, @NotNull Vec3 view,
            double maxDistance, int worldMinY, int worldMaxY, @NotNull ClaimBounds bounds,
            int cornerX, int cornerY, int cornerZ) {
        offer(closest, eye, view, maxDistance, cornerX, cornerY, cornerZ, cornerX, cornerY, cornerZ);
        if (bounds.maxX() - bounds.minX() >= 1) {
            int insideX = cornerX == bounds.minX() ? cornerX + 1 : cornerX - 1;
            offer(closest, eye, view, maxDistance, insideX, cornerY, cornerZ, cornerX, cornerY, cornerZ);
        }
        if (bounds.maxZ() - bounds.minZ() >= 1) {
            int insideZ = cornerZ == bounds.minZ() ? cornerZ + 1 : cornerZ - 1;
            offer(closest, eye, view, maxDistance, cornerX, cornerY, insideZ, cornerX, cornerY, cornerZ);
        }
        if (bounds.maxY() - bounds.minY() >= 1) {
            int insideY = cornerY == bounds.minY() ? cornerY + 1 : cornerY - 1;
            offer(closest, eye, view, maxDistance, cornerX, insideY, cornerZ, cornerX, cornerY, cornerZ);
        }
        // A flat claim has no inside neighbour vertically, so test the blocks above and below.
        if (bounds.maxY() == bounds.minY()) {
            // Neighbours above or below the world's height limits are skipped.
            if (cornerY + 1 <= worldMaxY) {
                offer(closest, eye, view, maxDistance, cornerX, cornerY + 1, cornerZ, cornerX, cornerY, cornerZ);
            }
            if (cornerY - 1 >= worldMinY) {
                offer(closest, eye, view, maxDistance, cornerX, cornerY - 1, cornerZ, cornerX, cornerY, cornerZ);
            }
        }
    }

    /**
     * The dot product is the target's projection onto view, and it is a distance in blocks when
     * view has unit length. The target passes when it is in front of the eye, within maxDistance,
     * and no more than the threshold away from the nearest point on the ray.
     */
    private static void offer(@NotNull Closest closest, @NotNull Vec3 eye, @NotNull Vec3 view, double maxDistance,
            int targetX, int targetY, int targetZ, int cornerX, int cornerY, int cornerZ) {
        Vec3 target = new Vec3(targetX + 0.5, targetY + 0.5, targetZ + 0.5);
        Vec3 toTarget = target.subtract(eye);
        double distanceAlongView = toTarget.dot(view);
        if (distanceAlongView < 0.0 || distanceAlongView > maxDistance) {
            return;
        }
        Vec3 closestPoint = eye.add(view.scale(distanceAlongView));
        // Squared threshold.
        if (closestPoint.distanceToSqr(target) > 1.44) {
            return;
        }
        closest.offer(new BlockPos(cornerX, cornerY, cornerZ), distanceAlongView);
    }

    /**
     * Tracks the smallest distance offered so far; because the comparison is strict, the earliest
     * candidate wins a tie.
     */
    private static final class Closest {

        private @Nullable BlockPos pos;
        private double distanceAlongView = Double.POSITIVE_INFINITY;

        private void offer(@NotNull BlockPos pos, double distanceAlongView) {
            if (distanceAlongView < this.distanceAlongView) {
                this.pos = pos;
                this.distanceAlongView = distanceAlongView;
            }
        }

        /**
         * Null when nothing was ever offered.
         */
        private @Nullable CornerHit toHit() {
            return pos == null ? null : new CornerHit(pos, distanceAlongView);
        }
    }
}
