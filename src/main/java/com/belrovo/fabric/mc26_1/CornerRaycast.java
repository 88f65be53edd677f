package com.belrovo.fabric.mc26_1;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.geometry.OrthogonalPoint2i;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Both probe kinds measure depth as the ray parameter t of eye + t * view, so pillar and block
 * hits compare directly. With a unit view, t is a distance in blocks.
 */
final class CornerRaycast {

    /** How far the view ray may pass from the center of a probed block and still count as hitting it. */
    private static final double THRESHOLD = 1.2;

    // How much further along the view a corner may lie than the clicked block and still win over it.
    private static final double CLICKED_TOLERANCE = 2.0;

    private CornerRaycast() {
    }

    /**
     * A claim corner block and the depth along the view at which its probe matched.
     */
    static final class CornerHit {
        private final @NotNull BlockPos pos;
        private final double distanceAlongView;

        private CornerHit(@NotNull BlockPos pos, double distanceAlongView) {
            this.pos = pos;
            this.distanceAlongView = distanceAlongView;
        }

        @NotNull BlockPos pos() {
            return pos;
        }

        double distanceAlongView() {
            return distanceAlongView;
        }
    }

    // Finds the claim corner in this world nearest along the view ray, probing each corner block and the
    // blocks one step inside the claim next to it. On equal depth the first corner found wins.
    static @Nullable CornerHit closestCorner(@NotNull List<ClaimSnapshot> claims, @NotNull String worldKey,
                                             @NotNull Vec3 eye, @NotNull Vec3 view, double maxDistance,
                                             int worldMinY, int worldMaxY) {
        // Stays empty, giving null, when no probe is in range and within THRESHOLD of the ray.
        Closest closest = new Closest();
        for (ClaimSnapshot claim : claims) {
            if (!claim.worldKey().equals(worldKey)) {
                continue;
            }
            ClaimBounds bounds = claim.bounds();
            if (bounds.isShaped()) {
                // Shaped claims probe every polygon corner as a full-height pillar.
                for (OrthogonalPoint2i corner : bounds.polygon().corners()) {
                    considerCornerPillar(closest, eye, view, maxDistance, bounds, corner.x(), corner.z(), corner.x(), corner.z());
                }
                continue;
            }
            // A rectangular claim yields four corner columns, from its min and max X by its min
            // and max Z.
            for (int x : new int[] {bounds.minX(), bounds.maxX()}) {
                for (int z : new int[] {bounds.minZ(), bounds.maxZ()}) {
                    if (claim.threeDimensional()) {
                        for (int y : new int[] {bounds.minY(), bounds.maxY()}) {
                            considerCorner(closest, eye, view, maxDistance, worldMinY, worldMaxY, bounds, x, y, z);
                        }
                        continue;
                    }

                    // A 2D claim probes the corner column and the columns one block inside along each
                    // axis, all reported as the corner itself.
                    considerCornerPillar(closest, eye, view, maxDistance, bounds, x, z, x, z);
                    // Skipped for a claim one block wide on X, where x + 1 would lie outside it.
                    if (bounds.maxX() - bounds.minX() >= 1) {
                        // With minX 10 and maxX 20, corner 10 probes column 11 and corner 20
                        // probes column 19.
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
        return closest.toHit();
    }

    // Decides whether a claim corner wins over the block the ray hit; with no clicked block the corner
    // always wins.
    static boolean beatsClickedBlock(@NotNull Vec3 eye, @NotNull Vec3 view, @Nullable BlockPos clicked,
                                     double cornerDistanceAlongView) {
        if (clicked == null) {
            return true;
        }

        Vec3 clickedCenter = new Vec3(clicked.getX() + 0.5, clicked.getY() + 0.5, clicked.getZ() + 0.5);
        double clickedDistanceAlongView = clickedCenter.subtract(eye).dot(view);
        // A clicked block behind the eye never blocks the corner. With the clicked block 5 deep,
        // corners up to 7 deep still win.
        return clickedDistanceAlongView < 0.0
                || cornerDistanceAlongView <= clickedDistanceAlongView + CLICKED_TOLERANCE;
    }

    // A corner is within reach if either its depth along the view or its straight-line distance from the
    // eye is within vanilla reach.
    static boolean withinVanillaReach(@NotNull Vec3 eye, @NotNull CornerHit corner, double vanillaReach) {
        // Comparing squares avoids a square root. An off-ray corner can be shallow along the view
        // yet farther in a straight line.
        return corner.distanceAlongView() <= vanillaReach
                || eye.distanceToSqr(Vec3.atCenterOf(corner.pos())) <= vanillaReach * vanillaReach;
    }

    // Probes a vertical pillar at a corner column: the probed height is where the view ray passes the
    // column horizontally, clamped to the claim's height range.
    private static void considerCornerPillar(@NotNull Closest closest, @NotNull Vec3 eye, @NotNull Vec3 view,
                                             double maxDistance, @NotNull ClaimBounds bounds,
                                             int pillarX, int pillarZ, int cornerX, int cornerZ) {
        double centerX = pillarX + 0.5;
        double centerZ = pillarZ + 0.5;
        double distanceAlongView;
        double off;
        int cornerY;
        double aboveOrBelow;
        // With no horizontal heading, dividing by flat.lengthSqr() below would blow up.
        if (Math.abs(view.x) + Math.abs(view.z) < 1.0e-12) {
            distanceAlongView = 0.0;
            off = Math.hypot(eye.x - centerX, eye.z - centerZ);
            // A straight-up or straight-down look has no horizontal heading, so the eye height is used.
            cornerY = clampToHeight(eye.y, bounds);
            aboveOrBelow = Math.abs(eye.y - (cornerY + 0.5));
        } else {
            Vec3 flat = new Vec3(view.x, 0.0, view.z);
            // With eye x 0.5, view (1, 0, 0) and column center x 5.5 at the same z, t is 5 and off
            // is 0.
            distanceAlongView = ((centerX - eye.x) * flat.x + (centerZ - eye.z) * flat.z) / flat.lengthSqr();
            // This is the 2D cross product over the heading length: the horizontal gap between the
            // column center and the ray's track.
            off = Math.abs((centerX - eye.x) * flat.z - (centerZ - eye.z) * flat.x) / flat.length();
            double heightAtCorner = eye.y + distanceAlongView * view.y;
            cornerY = clampToHeight(heightAtCorner, bounds);
            aboveOrBelow = Math.abs(heightAtCorner - (cornerY + 0.5));
        }

        // Columns behind the eye or beyond maxDistance are not probed.
        if (distanceAlongView < 0.0 || distanceAlongView > maxDistance) {
            return;
        }
        // The horizontal and vertical misses are combined. For example, off 0.9 and 0.6 give about
        // 1.08, which passes.
        if (Math.hypot(off, aboveOrBelow) > THRESHOLD) {
            return;
        }
        // The hit is recorded at the corner column even when an inside column matched.
        closest.offer(new BlockPos(cornerX, cornerY, cornerZ), distanceAlongView);
    }

    // Keeps the pillar height on a block the claim's column contains.
    private static int clampToHeight(double y, @NotNull ClaimBounds bounds) {
        // With a claim from 64 to 100, y 70.7 gives 70 and y 120 gives 100. A clamped height then
        // shows up as a large aboveOrBelow.
        return (int) Math.floor(Math.max(bounds.minY(), Math.min(bounds.maxY(), y)));
    }

    // Probes a 3D claim corner and its neighbours one block inside the claim on each axis; a claim one
    // block tall also probes the blocks directly above and below it, within the world height.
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
        // A one-block-tall claim has no inside Y neighbour, so the blocks above and below stand
        // in, within the world height.
        if (bounds.maxY() == bounds.minY()) {
            if (cornerY + 1 <= worldMaxY) {
                offer(closest, eye, view, maxDistance, cornerX, cornerY + 1, cornerZ, cornerX, cornerY, cornerZ);
            }
            if (cornerY - 1 >= worldMinY) {
                offer(closest, eye, view, maxDistance, cornerX, cornerY - 1, cornerZ, cornerX, cornerY, cornerZ);
            }
        }
    }

    // Offers one probe block if the view ray passes close enough to its center, recording the claim
    // corner's own block.
    private static void offer(@NotNull Closest closest, @NotNull Vec3 eye, @NotNull Vec3 view, double maxDistance,
                              int targetX, int targetY, int targetZ, int cornerX, int cornerY, int cornerZ) {
        Vec3 target = new Vec3(targetX + 0.5, targetY + 0.5, targetZ + 0.5);
        Vec3 toTarget = target.subtract(eye);
        double distanceAlongView = toTarget.dot(view);
        if (distanceAlongView < 0.0 || distanceAlongView > maxDistance) {
            return;
        }

        // With a unit view, this is the point on the ray nearest the target center.
        Vec3 closestPoint = eye.add(view.scale(distanceAlongView));
        if (closestPoint.distanceToSqr(target) > THRESHOLD * THRESHOLD) {
            return;
        }
        closest.offer(new BlockPos(cornerX, cornerY, cornerZ), distanceAlongView);
    }

    private static final class Closest {
        private @Nullable BlockPos pos;
        /**
         * Starts at infinity so any finite depth is accepted on the first offer.
         */
        private double distanceAlongView = Double.POSITIVE_INFINITY;

        private void offer(@NotNull BlockPos pos, double distanceAlongView) {
            // The strict comparison keeps the earlier probe when depths are equal.
            if (distanceAlongView < this.distanceAlongView) {
                this.pos = pos;
                this.distanceAlongView = distanceAlongView;
            }
        }

        private @Nullable CornerHit toHit() {
            return pos == null ? null : new CornerHit(pos, distanceAlongView);
        }
    }
}
