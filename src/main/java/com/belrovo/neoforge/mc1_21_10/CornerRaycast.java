/*
 * Picks the claim corner a player's view ray aims at. closestCorner walks every claim in the
 * player's world and tests each corner as a block or a column: 3D claims test single corner
 * blocks, while 2D and shaped claims test full-height columns. Each candidate that passes feeds a
 * shared Closest accumulator, which keeps the one nearest along the view. Callers then use
 * beatsClickedBlock and withinVanillaReach to decide whether that corner should replace the block
 * a normal raytrace hit.
 */
package com.belrovo.neoforge.mc1_21_10;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.geometry.OrthogonalPoint2i;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the claim corner the player's view ray points at, so corner targeting can take
 * precedence over the block a vanilla raytrace would have hit.
 */
final class CornerRaycast {

    // Maximum distance between the view ray and a corner block's center for it to count as aimed at.
    private static final double THRESHOLD = 1.2D;

    // How far past the clicked block (along the view) a corner may still lie and win.
    private static final double CLICKED_TOLERANCE = 2.0D;

    /**
     * Holds only static helpers and is never instantiated.
     */
    private CornerRaycast() {
    }

    /** The corner being aimed at and its distance along the view ray. */
    static final class CornerHit {
        @NotNull private final BlockPos pos;
        private final double distanceAlongView;

        private CornerHit(@NotNull BlockPos pos, double distanceAlongView) {
            this.pos = pos;
            this.distanceAlongView = distanceAlongView;
        }

        /** The corner block position. */
        @NotNull BlockPos pos() {
            return this.pos;
        }

        /** How far along the view ray (forward distance from the eye) this corner sits. */
        double distanceAlongView() {
            return this.distanceAlongView;
        }
    }

    /**
     * The closest (smallest {@link CornerHit#distanceAlongView()}) corner of the claims in
     * {@code worldKey} that the view ray passes within {@code THRESHOLD} of, up to
     * {@code maxDistance}; or {@code null} when no claim corner is aimed at.
     */
    @Nullable
    static CornerHit closestCorner(@NotNull List<ClaimSnapshot> claims, @NotNull String worldKey, @NotNull Vec3 eye, @NotNull Vec3 view, double maxDistance, int worldMinY, int worldMaxY) {
        // One accumulator is shared by every claim and corner tested below, so the result is the
        // nearest candidate over all claims, not per claim.
        Closest closest = new Closest();
        for (ClaimSnapshot claim : claims) {
            // Claims whose worldKey differs by string equality are ignored entirely.
            if (!claim.worldKey().equals(worldKey)) {
                continue;
            }
            ClaimBounds bounds = claim.bounds();
            // A shaped claim tests only its polygon's own corner columns, with no inward neighbor
            // columns, and never uses the 3D single-block path.
            if (bounds.isShaped()) {
                for (OrthogonalPoint2i corner : bounds.polygon().corners()) {
                    considerCornerPillar(closest, eye, view, maxDistance, bounds, corner.x(), corner.z(), corner.x(), corner.z());
                }
                continue;
            }
            // The min/max combinations give the four rectangle corners. When minX equals maxX the
            // same value appears twice, which is harmless because Closest only replaces its best
            // on a strictly smaller distance.
            for (int cornerX : new int[] {bounds.minX(), bounds.maxX()}) {
                for (int cornerZ : new int[] {bounds.minZ(), bounds.maxZ()}) {
                    // A 3D claim has eight corners, and each is tested as single blocks at fixed
                    // heights rather than as a column.
                    if (claim.threeDimensional()) {
                        for (int cornerY : new int[] {bounds.minY(), bounds.maxY()}) {
                            considerCorner(closest, eye, view, maxDistance, worldMinY, worldMaxY, bounds, cornerX, cornerY, cornerZ);
                        }
                    } else {
                        // For 2D claims, the column one block inward on X and on Z is also tested,
                        // but it reports the real corner's X and Z. Aiming just inside a corner
                        // therefore still selects it. For example, with minX 10 and maxX 20,
                        // corner 10 also tests column 11, and corner 20 also tests column 19.
                        considerCornerPillar(closest, eye, view, maxDistance, bounds, cornerX, cornerZ, cornerX, cornerZ);
                        if (bounds.maxX() - bounds.minX() >= 1) {
                            int insideX = cornerX == bounds.minX() ? cornerX + 1 : cornerX - 1;
                            considerCornerPillar(closest, eye, view, maxDistance, bounds, insideX, cornerZ, cornerX, cornerZ);
                        }
                        if (bounds.maxZ() - bounds.minZ() >= 1) {
                            int insideZ = cornerZ == bounds.minZ() ? cornerZ + 1 : cornerZ - 1;
                            considerCornerPillar(closest, eye, view, maxDistance, bounds, cornerX, insideZ, cornerX, cornerZ);
                        }
                    }
                }
            }
        }
        // Returns null when no candidate passed the distance and alignment tests.
        return closest.toHit();
    }

    /**
     * Whether a corner at {@code cornerDistanceAlongView} should win over the raytraced
     * {@code clicked} block. {@code null} means the ray hit no block.
     */
    static boolean beatsClickedBlock(@NotNull Vec3 eye, @NotNull Vec3 view, @Nullable BlockPos clicked, double cornerDistanceAlongView) {
        if (clicked == null) {
            return true; // the view ray missed the world: any corner in range is the only target
        }
        // The comparison uses the clicked block's center, matching the block centers that corners
        // are measured from.
        Vec3 clickedCenter = new Vec3(clicked.getX() + 0.5D, clicked.getY() + 0.5D, clicked.getZ() + 0.5D);
        // The dot product with view gives the clicked block's forward distance, the same measure
        // offer uses for corners.
        double clickedDistanceAlongView = clickedCenter.subtract(eye).dot(view);
        // If the clicked center lies behind the eye, the corner wins. Otherwise the corner may lie
        // up to 2 further; for example, with the clicked block at 3.0, a corner at 4.5 wins and
        // one at 5.5 loses.
        return clickedDistanceAlongView < 0 || cornerDistanceAlongView <= clickedDistanceAlongView + CLICKED_TOLERANCE;
    }

    /**
     * Whether the corner lies within {@code reach} along the view ray, or its block center
     * lies within {@code reach} of the eye.
     *
     * @param reach the player's block interaction range
     */
    static boolean withinVanillaReach(@NotNull Vec3 eye, @NotNull CornerHit corner, double reach) {
        // Either test is enough. Squaring reach lets the straight-line check compare squared
        // distances without a square root.
        return corner.distanceAlongView() <= reach
                || eye.distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(corner.pos())) <= reach * reach;
    }

    // A 2D corner spans the claim's whole height: pick the height where the view ray passes the
    // pillar's column, clamped to the claim's bounds, and test the ray's distance from that block.
    private static void considerCornerPillar(
            @NotNull Closest closest,
            @NotNull Vec3 eye,
            @NotNull Vec3 view,
            double maxDistance,
            @NotNull ClaimBounds bounds,
            int pillarX,
            int pillarZ,
            int cornerX,
            int cornerZ) {
        double centerX = pillarX + 0.5D;
        double centerZ = pillarZ + 0.5D;
        double distanceAlongView;
        double perpendicular;
        int cornerY;
        double verticalAlignment;
        // With almost no horizontal view component, dividing by flat.lengthSqr below would blow
        // up, so that case is handled separately.
        if (Math.abs(view.x) + Math.abs(view.z) < 1.0E-12D) {
            // Looking straight down/up: no horizontal component to project onto.
            distanceAlongView = 0.0D;
            // The horizontal gap from eye to column is the miss distance, and the block height is
            // taken from the eye's own height clamped into the claim.
            perpendicular = Math.hypot(eye.x - centerX, eye.z - centerZ);
            cornerY = clampToHeight(eye.y, bounds);
            verticalAlignment = Math.abs(eye.y - (cornerY + 0.5D));
        } else {
            // Project onto the horizontal component of the view ray.
            Vec3 flat = new Vec3(view.x, 0.0D, view.z);
            // Computes the ray parameter at which the ray's horizontal projection comes nearest
            // the column center. The same parameter is reused below to find the ray's height
            // there.
            distanceAlongView = (((centerX - eye.x) * flat.x + (centerZ - eye.z) * flat.z) / flat.lengthSqr());
            // A 2D cross product divided by the horizontal length gives the sideways horizontal
            // distance from the ray to the column center.
            perpendicular = Math.abs((centerX - eye.x) * flat.z - (centerZ - eye.z) * flat.x) / flat.length();
            // Example: with the eye at (0, 64, 0), view (1, 0, 0) and the column at (5, 0), the
            // parameter is 5.5 and the sideways distance is 0.5. With the claim spanning 0 to 320,
            // the height is 64 and the vertical offset to the block center is 0.5.
            double heightAtCorner = eye.y + distanceAlongView * view.y;
            cornerY = clampToHeight(heightAtCorner, bounds);
            verticalAlignment = Math.abs(heightAtCorner - (cornerY + 0.5D));
        }
        // Columns behind the eye or beyond maxDistance are rejected before any alignment test.
        if (distanceAlongView < 0 || distanceAlongView > maxDistance) {
            return;
        }
        // The sideways and vertical misses combine like a diagonal. In the example above,
        // hypot(0.5, 0.5) is about 0.71, within 1.2, so the corner is offered.
        if (Math.hypot(perpendicular, verticalAlignment) > THRESHOLD) {
            return;
        }
        // The reported Y is the height where the ray crossed the column, so the returned corner
        // follows the player's pitch.
        closest.offer(new BlockPos(cornerX, cornerY, cornerZ), distanceAlongView);
    }

    private static int clampToHeight(double y, @NotNull ClaimBounds bounds) {
        // Clamps into the claim's height range, then floors. For example, 70.7 with a maxY of 64
        // gives 64, and 30.4 inside the range gives 30.
        return (int) Math.floor(Math.max(bounds.minY(), Math.min(bounds.maxY(), y)));
    }

    // One corner of a 3D claim: the corner block itself and its neighbors inside the claim on each
    // axis all resolve to the same corner.
    private static void considerCorner(
            @NotNull Closest closest,
            @NotNull Vec3 eye,
            @NotNull Vec3 view,
            double maxDistance,
            int worldMinY,
                                       int worldMaxY,
                                       @NotNull ClaimBounds bounds,
            int cornerX,
            int cornerY,
            int cornerZ) {
        // The corner block itself and each inward neighbor below all report the same corner
        // coordinates, so hitting any of them selects that corner.
        offer(closest, eye, view, maxDistance, cornerX, cornerY, cornerZ, cornerX, cornerY, cornerZ);
        if (bounds.maxX() - bounds.minX() >= 1) {
            int insideX = cornerX == bounds.minX() ? cornerX + 1 : cornerX - 1;
            // Inward means +1 from a min edge and -1 from a max edge. The >= 1 guard skips this on
            // width-one claims, where stepping inward would land outside.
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
        // A claim one block tall: also target the blocks directly above and below the corner,
        // as far as the world's height allows.
        if (bounds.maxY() == bounds.minY()) {
            // The bounds are inclusive, and the checks keep the extra blocks inside the world's
            // height.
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
            @NotNull Vec3 eye,
            @NotNull Vec3 view,
            double maxDistance,
            int targetX,
            int targetY,
            int targetZ,
            int cornerX,
            int cornerY,
            int cornerZ) {
        // Tests the target block's center, so the alignment radius is measured from mid-block.
        Vec3 target = new Vec3(targetX + 0.5D, targetY + 0.5D, targetZ + 0.5D);
        Vec3 toTarget = target.subtract(eye);
        // Example: with the eye at the origin and view (1, 0, 0), a target center at (3.5, 0.5,
        // 0.5) is 3.5 along the view.
        double distanceAlongView = toTarget.dot(view);
        if (distanceAlongView < 0 || distanceAlongView > maxDistance) {
            return; // behind the view or beyond reach
        }
        // Takes the nearest point on the ray to the target and compares squared distances against
        // 1.44, which is 1.2 squared.
        Vec3 closestPoint = eye.add(view.scale(distanceAlongView));
        if (closestPoint.distanceToSqr(target) > THRESHOLD * THRESHOLD) {
            return; // not aimed at
        }
        closest.offer(new BlockPos(cornerX, cornerY, cornerZ), distanceAlongView);
    }

    /**
     * Keeps the single nearest candidate offered so far, starting from infinity so the first valid
     * offer always wins.
     */
    private static final class Closest {
        @Nullable private BlockPos pos;
        private double distanceAlongView = Double.POSITIVE_INFINITY;

        private void offer(@NotNull BlockPos pos, double distanceAlongView) {
            // The strict comparison means that on a tie the earlier offer stays, so claim list
            // order decides equal distances.
            if (distanceAlongView < this.distanceAlongView) {
                this.pos = pos;
                this.distanceAlongView = distanceAlongView;
            }
        }

        @Nullable
        private CornerHit toHit() {
            return this.pos == null ? null : new CornerHit(this.pos, this.distanceAlongView);
        }
    }

}
