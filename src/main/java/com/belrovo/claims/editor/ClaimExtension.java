/*
 * Works out direction-driven claim edits from the player's view without changing any storage.
 * extendRectangle grows ClaimBounds toward the axis or axes the look vector points along and
 * reports an Outcome. facedSegment and nearestEdge pick the polygon edge in front of the player,
 * and expansionDirection turns an edge plus the view into a compass direction. expandSegment wraps
 * a segment expansion into a fresh editor session and intent, then hands both to one ClaimEditor
 * held in a static field for every call.
 */
package com.belrovo.claims.editor;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.geometry.OrthogonalDirection;
import com.belrovo.geometry.OrthogonalEdge2i;
import com.belrovo.geometry.OrthogonalPolygon;

import java.util.Collections;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Direction-based claim extension helpers: rectangle extension from the view
 * direction, selection of the faced polygon segment, and segment expansion
 * through the shared {@link ClaimEditor}.
 */
public final class ClaimExtension {

    /**
     * A lookY above 0.75 or below -0.75 counts as looking up or down; the horizontal branches run
     * only when the vertical component lies inside that band.
     */
    private static final double VERTICAL_LOOK_THRESHOLD = 0.75;
    /**
     * A horizontal component whose absolute value is below 0.3 means the view runs along the other
     * axis; when both components reach 0.3 the view is treated as diagonal.
     */
    private static final double AXIS_LOOK_THRESHOLD = 0.3;
    /**
     * In blocks: an edge up to half a block behind the player can still be picked, so an edge the
     * player is standing on stays selectable.
     */
    private static final double EDGE_BEHIND_TOLERANCE = 0.5;
    /**
     * Shared by every expandSegment call; each call builds its own session, so no editing state
     * carries over between calls through this field.
     */
    private static final ClaimEditor EDITOR = new ClaimEditorSkeleton();

    private ClaimExtension() {}

    /** Why a rectangle extension did or did not change the bounds. */
    public enum Outcome {
        EXTENDED,
        ALREADY_REACHES_SKY,
        EXTENDS_DOWNWARD_BY_ITSELF,
        LIMIT_REACHED
    }

    /** A rectangle extension decision produced without mutating storage. */
    public static final class RectangleExtension {
        @NotNull private final Outcome outcome;
        /**
         * Null for every outcome except EXTENDED.
         */
        @Nullable private final ClaimBounds bounds;

        private RectangleExtension(
                @NotNull Outcome outcome,
                @Nullable ClaimBounds bounds) {
            this.outcome = outcome;
            this.bounds = bounds;
        }

        @NotNull public Outcome outcome() { return outcome; }

        @Nullable public ClaimBounds bounds() { return bounds; }
    }

    /**
     * Extends the rectangle toward the view direction by {@code amount}.
     * Looking up or down only extends three-dimensional claims; a diagonal view
     * extends both horizontal axes. Arithmetic is performed in {@code long} so
     * an extreme amount cannot wrap or corrupt the rectangle.
     */
    @NotNull
    public static RectangleExtension extendRectangle(
            @NotNull ClaimBounds bounds,
            boolean threeDimensional,
            double lookX,
            double lookY,
            double lookZ,
            int amount) {
        int minX = bounds.minX();
        int maxX = bounds.maxX();
        int minY = bounds.minY();
        int maxY = bounds.maxY();
        int minZ = bounds.minZ();
        int maxZ = bounds.maxZ();
        // The bounds are copied into longs so that adding or subtracting amount cannot wrap; the
        // result is range-checked before it is narrowed back to int.
        long nextMinX = minX;
        long nextMaxX = maxX;
        long nextMinY = minY;
        long nextMaxY = maxY;
        long nextMinZ = minZ;
        long nextMaxZ = maxZ;

        // The vertical test comes first, so a steep look never extends horizontally: a
        // two-dimensional claim returns early with no bounds rather than falling through to the
        // X/Z branches.
        if (lookY > VERTICAL_LOOK_THRESHOLD) {
            if (!threeDimensional) {
                return new RectangleExtension(
                        Outcome.ALREADY_REACHES_SKY,
                        null);
            }
            nextMaxY += amount;
        } else if (lookY < -VERTICAL_LOOK_THRESHOLD) {
            if (!threeDimensional) {
                return new RectangleExtension(
                        Outcome.EXTENDS_DOWNWARD_BY_ITSELF,
                        null);
            }
            nextMinY -= amount;
        } else if (Math.abs(lookX) < AXIS_LOOK_THRESHOLD) {
            if (lookZ > 0) {
                nextMaxZ += amount;
            } else {
                nextMinZ -= amount;
            }
        } else if (Math.abs(lookZ) < AXIS_LOOK_THRESHOLD) {
            if (lookX > 0) {
                nextMaxX += amount;
            } else {
                nextMinX -= amount;
            }
        } else {
            if (lookX > 0) {
                nextMaxX += amount;
            } else {
                nextMinX -= amount;
            }
            if (lookZ > 0) {
                nextMaxZ += amount;
            } else {
                nextMinZ -= amount;
            }
        }

        // Rejects an inverted box, which a negative amount can cause by pushing a minimum past its
        // maximum, and any value outside int range. For example, maxX = Integer.MAX_VALUE with
        // amount 1 gives LIMIT_REACHED. Once past this check, the int casts below are exact.
        if (nextMinX > nextMaxX || nextMinY > nextMaxY || nextMinZ > nextMaxZ
                || nextMinX < Integer.MIN_VALUE || nextMaxX > Integer.MAX_VALUE
                || nextMinY < Integer.MIN_VALUE || nextMaxY > Integer.MAX_VALUE
                || nextMinZ < Integer.MIN_VALUE || nextMaxZ > Integer.MAX_VALUE) {
            return new RectangleExtension(Outcome.LIMIT_REACHED, null);
        }
        return new RectangleExtension(
                Outcome.EXTENDED,
                ClaimBounds.rectangle(
                        (int) nextMinX,
                        (int) nextMinY,
                        (int) nextMinZ,
                        (int) nextMaxX,
                        (int) nextMaxY,
                        (int) nextMaxZ));
    }

    /**
     * Selects the polygon segment faced by the player. Looking mainly along X
     * picks a vertical edge, otherwise a horizontal one; equal components favour
     * X. Edges behind the player beyond a half-block tolerance are skipped, and
     * equal distances keep the lower edge index.
     */
    @Nullable
    public static Integer facedSegment(
            @NotNull OrthogonalPolygon polygon,
            double x,
            double z,
            double lookX,
            double lookZ) {
        // floor rather than a cast, so negative coordinates map to the block containing them: x =
        // -0.5 gives -1, not 0.
        int blockX = (int) Math.floor(x);
        int blockZ = (int) Math.floor(z);
        // Using >= makes equal components choose X. Looking along X selects vertical edges
        // (constant x), matched against the player's Z column and measured by x.
        if (Math.abs(lookX) >= Math.abs(lookZ)) {
            return nearestEdge(
                    polygon,
                    false,
                    blockZ,
                    x,
                    lookX >= 0);
        }
        return nearestEdge(
                polygon,
                true,
                blockX,
                z,
                lookZ >= 0);
    }

    /**
     * Derives an edge's expansion direction from the player's view. An edge
     * that is neither horizontal nor vertical uses its positive outward side.
     */
    @NotNull
    public static OrthogonalDirection expansionDirection(
            @NotNull OrthogonalEdge2i edge,
            double lookX,
            double lookZ) {
        // A horizontal edge has constant z, so it moves along Z; a lookZ of exactly 0 gives SOUTH.
        if (edge.isHorizontal()) {
            return lookZ >= 0 ? OrthogonalDirection.SOUTH : OrthogonalDirection.NORTH;
        }
        if (edge.isVertical()) {
            return lookX >= 0 ? OrthogonalDirection.EAST : OrthogonalDirection.WEST;
        }
        // Used only when the edge reports neither orientation.
        return edge.outwardDirectionForPositiveOffset();
    }

    /**
     * Expands a polygon segment in the given direction on behalf of a nil
     * player id.
     */
    @NotNull
    public static ClaimEditResult expandSegment(
            long claimId,
            boolean subdivision,
            @NotNull OrthogonalPolygon polygon,
            int edgeIndex,
            @Nullable OrthogonalDirection direction,
            int amount) {
        return expandSegment(
                new UUID(0L, 0L),
                claimId,
                subdivision,
                polygon,
                edgeIndex,
            direction,
            amount);
    }

    /** Expands a polygon segment for the requesting player through the shared editor. */
    @NotNull
    public static ClaimEditResult expandSegment(
            @NotNull UUID playerId,
            long claimId,
            boolean subdivision,
            @NotNull OrthogonalPolygon polygon,
            int edgeIndex,
            @Nullable OrthogonalDirection direction,
            int amount) {
        // The same selection object goes into both the active segment and the preview, so the two
        // refer to one edge index and direction.
        SegmentSelection selection = new SegmentSelection(
            claimId,
            edgeIndex,
            null,
            null,
            direction);
        // The session starts idle and is switched to SHAPED mode from a COMMAND source. The
        // subdivision flag chooses the target type, and the preview carries the caller's polygon
        // with every list empty.
        ClaimEditorSession session = ClaimEditorSession
                .idle(playerId)
                .withMode(ClaimEditorMode.SHAPED, ClaimEditSource.COMMAND)
                .withTarget(new ClaimEditTarget(
                        subdivision
                                ? ClaimEditTargetType.EXISTING_SUBDIVISION_CLAIM
                                : ClaimEditTargetType.EXISTING_PARENT_CLAIM,
                        claimId))
                .withActiveSegment(selection)
                .withPreview(new ClaimEditPreview(
                        polygon,
                        selection,
                        Collections.emptyList(),
                        null,
                        Collections.emptyList(),
                        Collections.emptyList(),
                        Collections.emptyList()));
        // Sends an EXPAND_SEGMENT intent carrying amount and returns the editor's result
        // unchanged.
        return EDITOR.apply(
                session,
                new ClaimEditIntent(
                        ClaimEditIntentType.EXPAND_SEGMENT,
                        ClaimEditSource.COMMAND,
                        null,
                        claimId,
                        null,
                        amount,
                        true,
                        Collections.emptyList()));
    }

    /**
     * Keeps only edges of the requested orientation whose span on the other axis contains column,
     * inclusive at both ends. It measures the signed distance from position to the edge line and
     * skips edges more than 0.5 behind the facing side. It returns the index of the closest
     * remaining edge, or null if none qualifies. For example, facing +X at x = 10.3, an edge at x
     * = 10 (distance -0.3) is kept, while one at x = 9 (distance -1.3) is skipped.
     */
    @Nullable
    private static Integer nearestEdge(
            @NotNull OrthogonalPolygon polygon,
            boolean horizontal,
            int column,
            double position,
            boolean towardPositive) {
        Integer bestIndex = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < polygon.edges().size(); i++) {
            OrthogonalEdge2i edge = polygon.edges().get(i);
            if ((horizontal ? !edge.isHorizontal() : !edge.isVertical())) {
                continue;
            }
            int spanMin = horizontal ? edge.minX() : edge.minZ();
            int spanMax = horizontal ? edge.maxX() : edge.maxZ();
            if (column < spanMin || column > spanMax) {
                continue;
            }
            // The start coordinate is enough here, because an edge of this orientation has the
            // same z (or x) at both ends.
            double edgePosition = horizontal
                    ? edge.start().z()
                    : edge.start().x();
            double distance = edgePosition - position;
            if ((towardPositive && distance < -EDGE_BEHIND_TOLERANCE)
                    || (!towardPositive && distance > EDGE_BEHIND_TOLERANCE)) {
                continue;
            }
            double absoluteDistance = Math.abs(distance);
            // The strict comparison keeps the earlier index when two distances are equal.
            if (absoluteDistance < bestDistance) {
                bestDistance = absoluteDistance;
                bestIndex = i;
            }
        }
        return bestIndex;
    }
}
