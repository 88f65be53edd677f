package com.belrovo.claims;

import com.belrovo.geometry.OrthogonalEdge2i;
import com.belrovo.geometry.OrthogonalPolygon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Settings for shaped (non-rectangular) claims. A non-positive minimum is
 * raised to a minimum of one.
 */
public final class ShapedClaimSettings {

    /** Default minimum axis length for a claim dimension. */
    public static final int DEFAULT_MINIMUM_WIDTH = 1;

    /** Default minimum claim area in blocks. */
    public static final int DEFAULT_MINIMUM_AREA = 25;

    private final boolean allowShapedClaims;
    private final boolean allowShapedSubdivisions;
    private final int minimumWidth;
    private final int minimumArea;

    public ShapedClaimSettings(
            boolean allowShapedClaims,
            boolean allowShapedSubdivisions,
            int minimumWidth,
            int minimumArea) {
        this.allowShapedClaims = allowShapedClaims;
        this.allowShapedSubdivisions = allowShapedSubdivisions;
        this.minimumWidth = Math.max(1, minimumWidth);
        this.minimumArea = Math.max(1, minimumArea);
    }

    /** Defaults with shaped claims and shaped subdivisions disabled. */
    @NotNull
    public static ShapedClaimSettings upstreamDefaults() {
        return new ShapedClaimSettings(
                false,
                false,
            DEFAULT_MINIMUM_WIDTH,
            DEFAULT_MINIMUM_AREA);
    }

    public boolean allowShapedClaims() { return allowShapedClaims; }

    public boolean allowShapedSubdivisions() { return allowShapedSubdivisions; }

    public int minimumWidth() { return minimumWidth; }

    public int minimumArea() { return minimumArea; }

    /**
     * Checks a polygon for a new claim against the width and area minimums.
     * Every polygon edge must also span the effective width; the cell-based
     * area is then checked.
     *
     * @param polygon the polygon to be stored
     * @param rectangleMinimumWidth the configured rectangle minimum side length
     * @param rectangleMinimumArea the configured rectangle minimum area
     * @return the failed rule, or {@code null} if the claim is large enough
     */
    @Nullable
    public Shortfall creationShortfall(
            @NotNull OrthogonalPolygon polygon,
            int rectangleMinimumWidth,
            int rectangleMinimumArea) {
        // Integer.MAX_VALUE as the previous area puts every cell count below it, so the area
        // minimum always applies to new claims.
        return shortfall(
                polygon,
                rectangleMinimumWidth,
                rectangleMinimumArea,
                Integer.MAX_VALUE);
    }

    /**
     * Checks a resized polygon like a new claim, except that an area below the
     * minimum is accepted as long as it is not smaller than the previous area.
     */
    @Nullable
    public Shortfall resizeShortfall(
            @NotNull OrthogonalPolygon polygon,
            int rectangleMinimumWidth,
            int rectangleMinimumArea,
            int previousArea) {
        return shortfall(
                polygon,
                rectangleMinimumWidth,
                rectangleMinimumArea,
                previousArea);
    }

    @Nullable
    private Shortfall shortfall(
            @NotNull OrthogonalPolygon polygon,
            int rectangleMinimumWidth,
            int rectangleMinimumArea,
            int previousArea) {
        // Exactly four corners counts as a rectangle and uses the caller's rectangle minimums,
        // raised to at least one; other shapes use this object's minimums.
        boolean rectangle = polygon.corners().size() == 4;
        int width = rectangle
                ? Math.max(1, rectangleMinimumWidth) : minimumWidth;
        int area = rectangle
                ? Math.max(1, rectangleMinimumArea) : minimumArea;
        // Widened to long before adding one so a span covering the whole int range cannot
        // overflow. Bounds are inclusive, so minX 0 and maxX 4 give 5.
        long xLength = (long) polygon.maxX() - polygon.minX() + 1L;
        long zLength = (long) polygon.maxZ() - polygon.minZ() + 1L;
        if (xLength < width || zLength < width || !edgesMeetWidth(polygon, width)) {
            return new Shortfall(Shortfall.Rule.TOO_NARROW, width);
        }
        int cells = polygon.cellCount();
        // Fails only when the cell count is below both the minimum and the previous area. With
        // minimum 25 and previous 20, a resize to 22 passes and one to 18 fails.
        if (cells < area && cells < previousArea) {
            return new Shortfall(Shortfall.Rule.TOO_SMALL, area);
        }
        return null;
    }

    private static boolean edgesMeetWidth(
            @NotNull OrthogonalPolygon polygon,
            int width) {
        // Each edge must reach width minus one, so width 5 needs edges of length 4 or more; width
        // 1 puts no limit on edges.
        int minimumEdgeLength = width - 1;
        if (minimumEdgeLength <= 0) {
            return true;
        }
        for (OrthogonalEdge2i edge : polygon.edges()) {
            if (edge.length() < minimumEdgeLength) {
                return false;
            }
        }
        return true;
    }

    /** A compact, side-effect-free validation failure. */
    public static final class Shortfall {
        public enum Rule { TOO_NARROW, TOO_SMALL }

        @NotNull private final Rule rule;
        /**
         * The effective minimum that was applied, after choosing the rectangle or shaped rule and
         * raising it to one.
         */
        private final int minimum;

        public Shortfall(@NotNull Rule rule, int minimum) {
            this.rule = rule;
            this.minimum = minimum;
        }

        @NotNull public Rule rule() { return rule; }

        public int minimum() { return minimum; }
    }
}
