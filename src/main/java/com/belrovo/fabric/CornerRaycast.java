package com.belrovo.fabric;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.geometry.OrthogonalPoint2i;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_243;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the claim corner closest along a player's view ray, and decides whether it should replace
 * a clicked block target and whether it lies within vanilla reach.
 */
final class CornerRaycast {
    private CornerRaycast() {}

    /** Maximum distance from the view ray to a corner block center. */
    private static final double THRESHOLD = 1.2;

    /**
     * How much farther along the ray than the clicked block a corner may be and still replace it.
     */
    private static final double CLICKED_TOLERANCE = 2.0;

    /** A resolved corner block plus its distance along the view ray. */
    static final class CornerHit {
        @NotNull
        private final class_2338 pos;
        private final double distanceAlongView;

        private CornerHit(@NotNull class_2338 pos, double distanceAlongView) {
            this.pos = pos;
            this.distanceAlongView = distanceAlongView;
        }

        @NotNull class_2338 pos() { return pos; }
        double distanceAlongView() { return distanceAlongView; }
    }

    /**
     * Find the claim-corner block closest along the view ray within {@code maxDistance}.
     *
     * Ties keep the first corner in snapshot and iteration order.
     */
    @Nullable
    static CornerHit closestCorner(
            @NotNull List<ClaimSnapshot> claims,
            @NotNull String worldKey,
            @NotNull class_243 eye,
            @NotNull class_243 view,
            double maxDistance,
            int worldMinY,
            int worldMaxY) {
        Closest closest = new Closest();

        // Claims in other worlds are skipped by worldKey.
        for (ClaimSnapshot claim : claims) {
            if (!claim.worldKey().equals(worldKey)) continue;

            ClaimBounds bounds = claim.bounds();
            // Shaped claims offer only their polygon corners, as pillars, with no inside
            // neighbours.
            if (bounds.isShaped()) {
                for (OrthogonalPoint2i corner : bounds.polygon().corners()) {
                    considerCornerPillar(closest, eye, view, maxDistance, bounds,
                            corner.x(), corner.z(), corner.x(), corner.z());
                }
                continue;
            }
            // Four rectangle corners; 3D claims add minY and maxY for eight.
            for (int x : new int[] {bounds.minX(), bounds.maxX()}) {
                for (int z : new int[] {bounds.minZ(), bounds.maxZ()}) {
                    if (claim.threeDimensional()) {
                        for (int y : new int[] {bounds.minY(), bounds.maxY()}) {
                            considerCorner(closest, eye, view, maxDistance, worldMinY, worldMaxY, bounds, x, y,
                                    z);
                        }
                    } else {
                        // The 2D column is vertical; the view ray decides the selected level.
                        considerCornerPillar(closest, eye, view, maxDistance, bounds, x, z, x, z);
                        // Also offer the adjacent pillars just inside the claim along X and Z.
                        if (bounds.maxX() - bounds.minX() >= 1) {
                            // On a claim one block wide, minX == maxX and this neighbour would lie
                            // outside the claim, hence the width guard.
                            int insideX = (x == bounds.minX()) ? x + 1 : x - 1;
                            considerCornerPillar(closest, eye, view, maxDistance, bounds, insideX, z, x, z);
                        }
                        if (bounds.maxZ() - bounds.minZ() >= 1) {
                            int insideZ = (z == bounds.minZ()) ? z + 1 : z - 1;
                            considerCornerPillar(closest, eye, view, maxDistance, bounds, x, insideZ, x, z);
                        }
                    }
                }
            }
        }
        return closest.toHit();
    }

    /**
     * Whether the selected corner should replace the clicked block target.
     */
    static boolean beatsClickedBlock(
            @NotNull class_243 eye,
            @NotNull class_243 view,
            @Nullable class_2338 clicked,
            double cornerDistanceAlongView) {
        // With no clicked block, the corner always wins.
        if (clicked == null) return true;

        // Compare positions along the ray.
        class_243 clickedCenter = new class_243(
                clicked.method_10263() + 0.5, clicked.method_10264() + 0.5, clicked.method_10260() + 0.5);
        double clickedDistanceAlongView = clickedCenter.method_1020(eye).method_1026(view);
        // A clicked block behind the eye always loses. Otherwise the corner may be up to 2
        // farther: clicked at 4.5 accepts a corner at 6.5 but not 6.6.
        return clickedDistanceAlongView < 0.0
                || cornerDistanceAlongView <= clickedDistanceAlongView + CLICKED_TOLERANCE;
    }

    /** Whether a corner is within the given vanilla reach. */
    static boolean withinVanillaReach(@NotNull class_243 eye, @NotNull CornerHit corner, double vanillaReach) {
        // Within reach along the ray, or by straight distance from the eye to the block center.
        return corner.distanceAlongView() <= vanillaReach
                || eye.method_1025(class_243.method_24953(corner.pos())) <= vanillaReach * vanillaReach;
    }

    /**
     * Closest approach of the view ray to a vertical corner pillar, used for shaped and 2D claims.
     * The corner's Y is where the ray passes the pillar, clamped to the claim bounds.
     */
    private static void considerCornerPillar(
            @NotNull Closest closest,
            @NotNull class_243 eye,
            @NotNull class_243 view,
            double maxDistance,
            @NotNull ClaimBounds bounds,
            int pillarX,
            int pillarZ,
            int cornerX,
            int cornerZ) {
        double centerX = pillarX + 0.5;
        double centerZ = pillarZ + 0.5;
        double distanceAlongView;
        double off;
        int cornerY;
        double aboveOrBelow;

        // A near-zero horizontal view component would make the division below blow up.
        if (Math.abs(view.field_1352) + Math.abs(view.field_1350) < 1.0e-12) {
            // Looking straight up or down: use the eye's own height.
            distanceAlongView = 0.0;
            off = Math.hypot(eye.field_1352 - centerX, eye.field_1350 - centerZ);
            cornerY = clampToHeight(eye.field_1351, bounds);
            aboveOrBelow = Math.abs(eye.field_1351 - (cornerY + 0.5));
        } else {
            class_243 flat = new class_243(view.field_1352, 0.0, view.field_1350);
            // Dividing by the squared flat length yields the ray parameter, so the same value
            // multiplied by view's Y gives the ray's height at the pillar.
            distanceAlongView = ((centerX - eye.field_1352) * flat.field_1352
                    + (centerZ - eye.field_1350) * flat.field_1350) / flat.method_1027();
            // Cross product over flat length: horizontal offset of the pillar centre from the ray.
            off = Math.abs((centerX - eye.field_1352) * flat.field_1350
                    - (centerZ - eye.field_1350) * flat.field_1352) / flat.method_1033();
            double heightAtCorner = eye.field_1351 + distanceAlongView * view.field_1351;
            cornerY = clampToHeight(heightAtCorner, bounds);
            aboveOrBelow = Math.abs(heightAtCorner - (cornerY + 0.5));
        }

        if (distanceAlongView < 0.0 || distanceAlongView > maxDistance) return;
        // Horizontal and vertical miss combined must stay within THRESHOLD.
        if (Math.hypot(off, aboveOrBelow) > THRESHOLD) return;
        closest.offer(new class_2338(cornerX, cornerY, cornerZ), distanceAlongView);
    }

    private static int clampToHeight(double y, @NotNull ClaimBounds bounds) {
        // Clamp to the claim's Y range, then floor: 70.7 in [64, 80] gives 70, and 90 gives 80.
        return (int) Math.floor(Math.max(bounds.minY(), Math.min(bounds.maxY(), y)));
    }

    /** Offer a 3D corner block plus its neighbors just inside the claim along each axis. */
    private static void considerCorner(
            @NotNull Closest closest,
            @NotNull class_243 eye,
            @NotNull class_243 view,
            double maxDistance,
            int worldMinY,
            int worldMaxY,
            @NotNull ClaimBounds bounds,
            int cornerX,
            int cornerY,
            int cornerZ) {
        offer(closest, eye, view, maxDistance, cornerX, cornerY, cornerZ, cornerX, cornerY, cornerZ);
        if (bounds.maxX() - bounds.minX() >= 1) {
            int insideX = (cornerX == bounds.minX()) ? cornerX + 1 : cornerX - 1;
            offer(closest, eye, view, maxDistance, insideX, cornerY, cornerZ, cornerX, cornerY, cornerZ);
        }
        if (bounds.maxZ() - bounds.minZ() >= 1) {
            int insideZ = (cornerZ == bounds.minZ()) ? cornerZ + 1 : cornerZ - 1;
            offer(closest, eye, view, maxDistance, cornerX, cornerY, insideZ, cornerX, cornerY, cornerZ);
        }
        // Skipped for flat claims, where minY == maxY and the neighbour would lie outside.
        if (bounds.maxY() - bounds.minY() >= 1) {
            int insideY = (cornerY == bounds.minY()) ? cornerY + 1 : cornerY - 1;
            offer(closest, eye, view, maxDistance, cornerX, insideY, cornerZ, cornerX, cornerY, cornerZ);
        }

        // Flat claims: also offer the blocks directly above and below, within world height.
        if (bounds.maxY() == bounds.minY()) {
            if (cornerY + 1 <= worldMaxY) {
                offer(closest, eye, view, maxDistance, cornerX, cornerY + 1, cornerZ, cornerX, cornerY, cornerZ);
            }
            if (cornerY - 1 >= worldMinY) {
                offer(closest, eye, view, maxDistance, cornerX, cornerY - 1, cornerZ, cornerX, cornerY, cornerZ);
            }
        }
    }

    private static void offer(
            @NotNull Closest closest,
            @NotNull class_243 eye,
            @NotNull class_243 view,
            double maxDistance,
            int targetX,
            int targetY,
            int targetZ,
            int cornerX,
            int cornerY,
            int cornerZ) {
        // Distance to the target cube's center along the view ray.
        class_243 target = new class_243(targetX + 0.5, targetY + 0.5, targetZ + 0.5);
        class_243 toTarget = target.method_1020(eye);
        double distanceAlongView = toTarget.method_1026(view);
        if (distanceAlongView < 0 || distanceAlongView > maxDistance) return;
        // Perpendicular distance from the center to the view ray.
        class_243 closestPoint = eye.method_1019(view.method_1021(distanceAlongView));
        // Squared distances are compared, so no square root is taken.
        if (closestPoint.method_1025(target) > THRESHOLD * THRESHOLD) return;
        // A hit on a neighbor selects the corner block itself.
        closest.offer(new class_2338(cornerX, cornerY, cornerZ), distanceAlongView);
    }

    private static final class Closest {
        @Nullable
        private class_2338 pos;

        private double distanceAlongView = Double.POSITIVE_INFINITY;

        private void offer(@NotNull class_2338 pos, double distanceAlongView) {
            // Strict less-than keeps the earlier of two equal distances, giving the documented tie
            // order.
            if (distanceAlongView < this.distanceAlongView) {
                this.pos = pos;
                this.distanceAlongView = distanceAlongView;
            }
        }

        @Nullable
        private CornerHit toHit() {
            return pos == null ? null : new CornerHit(pos, distanceAlongView);
        }
    }
}
