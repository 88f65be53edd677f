/*
 * Picks the claim corner a player's view ray passes nearest to, using geometry against corner
 * positions rather than block hits. closestCorner walks the claims in the requested world and
 * sends each candidate to one of two tests. considerCornerPillar is a vertical column test used
 * for shaped and two-dimensional claims. considerCorner is a per-cell sphere test used for
 * three-dimensional claims. Both feed one Closest accumulator, which keeps the smallest distance
 * along the view and becomes a CornerHit. A caller can then weigh that hit against the clicked
 * block with beatsClickedBlock and against reach with withinVanillaReach.
 */
package com.belrovo.neoforge.mc26_1;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.geometry.OrthogonalPoint2i;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the claim corner a player is looking at. Claim corners are usually air, so corner selection
 * is a separate line-versus-corner test rather than a block raycast.
 */
final class CornerRaycast
{

    /**
     * How close, in blocks, the ray has to pass to a corner to select it.
     */
    private static final double THRESHOLD = 1.2;

    /**
     * How far beyond a clicked block, along the view, a corner may lie and still take the click.
     */
    private static final double CLICKED_TOLERANCE = 2.0;

    private CornerRaycast()
    {
    }

    /**
     * The nearest claim corner the ray passes within {@value #THRESHOLD} of, looking at most
     * {@code maxDistance} blocks along the view.
     *
     * @param view the view direction
     * @param maxDistance how far along {@code view} to look, in blocks
     * @param worldMinY lowest Y of the world, limiting the cells tested below a flat corner
     * @param worldMaxY highest Y of the world, limiting the cells tested above a flat corner
     * @return the corner hit, or {@code null} when the ray finds no corner
     */
    @Nullable
    static CornerHit closestCorner(
            @NotNull List<ClaimSnapshot> claims,
            @NotNull String worldKey,
            @NotNull Vec3 eye,
            @NotNull Vec3 view,
            double maxDistance,
            int worldMinY,
            int worldMaxY)
    {
        // One accumulator is shared by every claim, so the result is the nearest corner across all
        // claims, not per claim.
        Closest closest = new Closest();
        for (ClaimSnapshot claim : claims)
        {
            // Claims in other worlds are skipped before any geometry is computed.
            if (!claim.worldKey().equals(worldKey))
            {
                continue;
            }
            ClaimBounds bounds = claim.bounds();
            if (bounds.isShaped())
            {
                // A shaped claim's corners are its polygon vertices, each tested as a column.
                for (OrthogonalPoint2i corner : bounds.polygon().corners())
                {
                    // Pillar and corner coordinates are the same here, and shaped claims get no
                    // inward neighbour columns.
                    considerCornerPillar(closest, eye, view, maxDistance,
                            bounds, corner.x(), corner.z(), corner.x(), corner.z());
                }
                continue;
            }
            // A rectangular claim's four corners are the X/Z combinations of its bounds. When min
            // equals max on an axis, the same value comes up twice. The repeat cannot displace the
            // first offer, because Closest replaces only on a strictly smaller distance.
            for (int x : new int[] { bounds.minX(), bounds.maxX() })
            {
                for (int z : new int[] { bounds.minZ(), bounds.maxZ() })
                {
                    if (claim.threeDimensional())
                    {
                        // Three-dimensional claims add the Y bounds, giving eight corner cells
                        // that are tested one by one rather than as columns.
                        for (int y : new int[] { bounds.minY(), bounds.maxY() })
                        {
                            considerCorner(closest, eye, view, maxDistance, worldMinY, worldMaxY,
                                    bounds, x, y, z);
                        }
                        continue;
                    }
                    // A two-dimensional claim's corner is tested as a column.
                    considerCornerPillar(closest, eye, view, maxDistance, bounds, x, z, x, z);

                    // Also test the columns directly inward from this corner along X and Z, when the
                    // claim is wide enough; a hit on them still names this corner.
                    if (bounds.maxX() - bounds.minX() >= 1)
                    {
                        // Steps one block toward the interior: for bounds 10..20, corner 10 tests
                        // column 11 and corner 20 tests column 19. With a width of exactly 1, the
                        // inward column is the opposite edge, still credited to this corner.
                        int insideX = x == bounds.minX() ? x + 1 : x - 1;
                        considerCornerPillar(closest, eye, view, maxDistance,
                                bounds, insideX, z, x, z);
                    }
                    if (bounds.maxZ() - bounds.minZ() >= 1)
                    {
                        int insideZ = z == bounds.minZ() ? z + 1 : z - 1;
                        considerCornerPillar(closest, eye, view, maxDistance,
                                bounds, x, insideZ, x, z);
                    }
                }
            }
        }
        // Null when no candidate passed the range and threshold checks, including when the list is
        // empty or holds no claim in this world.
        return closest.toHit();
    }

    /**
     * Whether a corner should take the click instead of the block the player actually clicked.
     * <p>
     * The corner wins when no block was clicked, when the clicked block lies behind the eye, or when
     * the corner is at most {@value #CLICKED_TOLERANCE} blocks further along the view than the
     * clicked block.
     */
    static boolean beatsClickedBlock(
            @NotNull Vec3 eye,
            @NotNull Vec3 view,
            @Nullable BlockPos clicked,
            double cornerDistanceAlongView)
    {
        if (clicked == null)
        {
            return true;
        }
        // The clicked block is measured from its center, the same way corners are.
        Vec3 clickedCenter = new Vec3(clicked.getX() + 0.5, clicked.getY() + 0.5, clicked.getZ() + 0.5);
        // Projection of the eye-to-center vector onto the view; a negative value means the block
        // is behind the eye.
        double clickedDistanceAlongView = clickedCenter.subtract(eye).dot(view);
        // Example: a clicked center at 4.5 along the view and a corner at 6.0 gives 6.0 <= 6.5, so
        // the corner wins; a corner at 7.0 would lose.
        return clickedDistanceAlongView < 0 || cornerDistanceAlongView <= clickedDistanceAlongView + CLICKED_TOLERANCE;
    }

    /**
     * Whether a corner fits inside vanilla's block reach, measured both along the view and in a
     * straight line.
     */
    static boolean withinVanillaReach(
            @NotNull Vec3 eye,
            @NotNull CornerHit corner,
            double vanillaReach)
    {
        // Passing either measure is enough. The straight-line check compares squared distances, so
        // a reach of 4.5 is tested against 20.25, measured to the center of the corner block.
        return corner.distanceAlongView() <= vanillaReach
                || eye.distanceToSqr(Vec3.atCenterOf(corner.pos())) <= vanillaReach * vanillaReach;
    }

    /**
     * Tests a vertical column at the pillar position, limited to the claim's height range, and
     * records the corner when the ray passes within {@value #THRESHOLD} of it.
     *
     * <p>The recorded position takes its X and Z from the corner and its Y from the height the ray
     * meets the column at, clamped to the claim.</p>
     */
    private static void considerCornerPillar(
            @NotNull Closest closest,
            @NotNull Vec3 eye,
            @NotNull Vec3 view,
            double maxDistance,
            @NotNull ClaimBounds bounds,
            int pillarX,
            int pillarZ,
            int cornerX,
            int cornerZ)
    {
        // Columns are measured through the block center, half a block from the integer coordinate.
        double centerX = pillarX + 0.5;
        double centerZ = pillarZ + 0.5;

        // The point on the ray nearest the column, the horizontal distance from it to the column's
        // centerline, the Y block it meets, and the vertical distance to that block's center.
        double distanceAlongView;
        double off;
        int cornerY;
        double aboveOrBelow;
        // With no horizontal view component, the horizontal projection in the other branch would
        // divide by zero.
        if (Math.abs(view.x) + Math.abs(view.z) < 1.0e-12)
        {
            // Looking straight up or down: measure from the eye itself.
            distanceAlongView = 0.0;
            off = Math.hypot(eye.x - centerX, eye.z - centerZ);
            cornerY = clampToHeight(eye.y, bounds);
            aboveOrBelow = Math.abs(eye.y - (cornerY + 0.5));
        }
        else
        {
            Vec3 flat = new Vec3(view.x, 0.0, view.z);
            // Ray parameter t at which the ray is horizontally nearest the column: the horizontal
            // offset to the center, projected onto the horizontal view and divided by its squared
            // length. Eye plus t times the full view has the same horizontal position as eye plus
            // t times flat, so the same t gives the height below.
            distanceAlongView = ((centerX - eye.x) * flat.x + (centerZ - eye.z) * flat.z)
                    / flat.lengthSqr();
            // Horizontal perpendicular distance from the ray's ground track to the column's
            // centerline: the 2D cross product divided by the horizontal length.
            off = Math.abs((centerX - eye.x) * flat.z - (centerZ - eye.z) * flat.x)
                    / flat.length();

            // Height of the ray at the point nearest the column center, held to the claim's height range.
            double heightAtCorner = eye.y + distanceAlongView * view.y;
            // Example: eye (0, 64, 0), view (1, 0, 0), column at block x 5, z 0. Centers 5.5 and
            // 0.5 give t 5.5 and off 0.5. Height 64 inside a 0..255 claim gives cornerY 64 and
            // aboveOrBelow 0.5, so the combined offset is about 0.71, inside 1.2.
            cornerY = clampToHeight(heightAtCorner, bounds);
            aboveOrBelow = Math.abs(heightAtCorner - (cornerY + 0.5));
        }

        // The range check comes after the geometry so both branches share it; the
        // straight-up-or-down branch always has t 0 and passes.
        if (distanceAlongView < 0 || distanceAlongView > maxDistance)
        {
            return;
        }
        // The horizontal and vertical offsets combine into one Euclidean distance. A ray that
        // passes well above or below the clamped block center misses even when it crosses the
        // column.
        if (Math.hypot(off, aboveOrBelow) > THRESHOLD)
        {
            return;
        }

        // X and Z come from the corner, not the pillar, so a hit on an inward column still names
        // the corner.
        closest.offer(new BlockPos(cornerX, cornerY, cornerZ), distanceAlongView);
    }

    /**
     * Clamps a height to the claim's Y range and rounds it down to a block Y.
     */
    private static int clampToHeight(double y, @NotNull ClaimBounds bounds)
    {
        // Example with a range of 60..255: y 70.7 becomes 70, y 10 becomes 60, and y 300 becomes
        // 255.
        return (int)Math.floor(Math.max(bounds.minY(), Math.min(bounds.maxY(), y)));
    }

    /**
     * Tests one corner and its neighbouring cells against the ray and records it when it is the
     * closest hit so far.
     */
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
            int cornerZ)
    {
        // The corner cell is tested first; its neighbours are then offered under the corner's own
        // coordinates.
        offer(closest, eye, view, maxDistance, cornerX, cornerY, cornerZ, cornerX, cornerY, cornerZ);

        // Also test the cells directly inward from this corner along each axis; a hit on them still
        // names this corner.
        if (bounds.maxX() - bounds.minX() >= 1)
        {
            // Same inward step as the column case: for X bounds 10..20, corner 10 tests 11 and
            // corner 20 tests 19.
            int insideX = cornerX == bounds.minX() ? cornerX + 1 : cornerX - 1;
            offer(closest, eye, view, maxDistance, insideX, cornerY, cornerZ, cornerX, cornerY, cornerZ);
        }
        if (bounds.maxZ() - bounds.minZ() >= 1)
        {
            int insideZ = cornerZ == bounds.minZ() ? cornerZ + 1 : cornerZ - 1;
            offer(closest, eye, view, maxDistance, cornerX, cornerY, insideZ, cornerX, cornerY, cornerZ);
        }
        if (bounds.maxY() - bounds.minY() >= 1)
        {
            int insideY = cornerY == bounds.minY() ? cornerY + 1 : cornerY - 1;
            offer(closest, eye, view, maxDistance, cornerX, insideY, cornerZ, cornerX, cornerY, cornerZ);
        }

        // A claim one block tall has no inward cell on Y, so the cells above and below, within the
        // world's height, are tested instead.
        if (bounds.maxY() == bounds.minY())
        {
            // Each vertical neighbour is kept within worldMinY..worldMaxY, so a flat claim at the
            // world's top or bottom tests only the side that exists.
            if (cornerY + 1 <= worldMaxY)
            {
                offer(closest, eye, view, maxDistance, cornerX, cornerY + 1, cornerZ,
                        cornerX, cornerY, cornerZ);
            }
            if (cornerY - 1 >= worldMinY)
            {
                offer(closest, eye, view, maxDistance, cornerX, cornerY - 1, cornerZ,
                        cornerX, cornerY, cornerZ);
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
            int cornerZ)
    {
        // Cells are compared by their centers.
        Vec3 target = new Vec3(targetX + 0.5, targetY + 0.5, targetZ + 0.5);
        Vec3 toTarget = target.subtract(eye);
        // Projection of the eye-to-center vector onto the view. It serves both as the range check
        // and as the ranking distance in Closest.
        double distanceAlongView = toTarget.dot(view);
        if (distanceAlongView < 0 || distanceAlongView > maxDistance)
        {
            return;
        }

        Vec3 closestPoint = eye.add(view.scale(distanceAlongView));
        // A squared comparison avoids a square root: a miss of exactly 1.2 blocks compares 1.44
        // with 1.44 and still passes.
        if (closestPoint.distanceToSqr(target) > THRESHOLD * THRESHOLD)
        {
            return;
        }

        closest.offer(new BlockPos(cornerX, cornerY, cornerZ), distanceAlongView);
    }

    /**
     * The closest corner on the ray, with how far along the view it sits.
     */
    static final class CornerHit
    {
        private final @NotNull BlockPos pos;
        private final double distanceAlongView;

        /**
         * Built only by Closest.toHit, which never passes a null position.
         */
        private CornerHit(@NotNull BlockPos pos, double distanceAlongView)
        {
            this.pos = pos;
            this.distanceAlongView = distanceAlongView;
        }

        /**
         * The corner position, even when a neighbouring cell was the one hit.
         */
        @NotNull BlockPos pos()
        {
            return pos;
        }

        /**
         * The corner's distance along the view.
         */
        double distanceAlongView()
        {
            return distanceAlongView;
        }
    }

    /**
     * Collects the nearest corner while the candidates are examined, so the caller does not need a
     * candidate list.
     */
    private static final class Closest
    {
        private @Nullable BlockPos pos;
        /**
         * Starts at positive infinity so the first in-range offer always takes the place.
         */
        private double distanceAlongView = Double.POSITIVE_INFINITY;

        private void offer(@NotNull BlockPos pos, double distanceAlongView)
        {
            // Replaces only on a strictly smaller distance, so on a tie the earlier candidate
            // stays and claim order decides.
            if (distanceAlongView < this.distanceAlongView)
            {
                this.pos = pos;
                this.distanceAlongView = distanceAlongView;
            }
        }

        private @Nullable CornerHit toHit()
        {
            // Null when nothing was ever offered.
            return pos == null ? null : new CornerHit(pos, distanceAlongView);
        }
    }
}
