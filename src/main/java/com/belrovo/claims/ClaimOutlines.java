package com.belrovo.claims;

import com.belrovo.geometry.OrthogonalPoint2i;
import com.belrovo.geometry.OrthogonalPolygon;
import com.belrovo.protection.BlockPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Outlines claims for one viewer with blocks that only that viewer's client shows, and takes them
 * back with the real blocks when the outline is cleared or replaced. Each loader sends the block
 * updates and reads its levels.
 *
 * @param <P> the loader's player type
 * @param <L> the loader's level type
 */
public abstract class ClaimOutlines<P, L> {
    /** Markers farther than this from where the outline is shown are left out. */
    private static final int VIEW_DISTANCE = 96;

    /** What an outline shows, which gives the blocks it is drawn with. */
    public enum Style {
        CLAIM, ADMIN_CLAIM, SUBDIVISION, NEW_BOUNDS, CONFLICT
    }

    /** The marked positions with the level they were drawn in, whose real blocks clear puts back. */
    private record Shown<L>(L level, List<BlockPoint> positions) {
    }

    private final Map<UUID, Shown<L>> shown = new ConcurrentHashMap<>();

    /** The viewer's id, which keeps its outline. */
    protected abstract @NotNull UUID id(@NotNull P viewer);

    /** Shows the viewer a marker block: the style's corner block, or the one beside corners. */
    protected abstract void sendMarker(@NotNull P viewer, @NotNull BlockPoint pos, @NotNull Style style, boolean corner);

    /** Shows the viewer the block that really stands there. */
    protected abstract void sendRealBlock(@NotNull P viewer, @NotNull L level, @NotNull BlockPoint pos);

    /** The height of the first free block above the column's highest block. */
    protected abstract int surfaceY(@NotNull L level, int x, int z);

    /** The height of the level's lowest block. */
    protected abstract int minY(@NotNull L level);

    /** The blocks beside the outline's corners that are marked too. */
    protected abstract @NotNull List<OrthogonalPoint2i> nibs(@NotNull OrthogonalPolygon outline);

    /** The style a claim is drawn in. */
    public static @NotNull Style style(@NotNull ClaimSnapshot claim) {
        return claim.parentId() != null ? Style.SUBDIVISION : claim.adminClaim() ? Style.ADMIN_CLAIM : Style.CLAIM;
    }

    /** Replaces the viewer's outline with the claim's. */
    public void showClaim(@NotNull P viewer, @NotNull L level, @NotNull ClaimSnapshot claim, @NotNull BlockPoint shownAt) {
        clear(viewer);
        outline(viewer, level, claim.bounds(), claim.threeDimensional(), style(claim), shownAt);
    }

    /** Replaces the viewer's outline with flat bounds that are not a claim, such as a refused new claim. */
    public void showBounds(@NotNull P viewer, @NotNull L level, @NotNull ClaimBounds bounds, @NotNull Style style,
            @NotNull BlockPoint shownAt) {
        clear(viewer);
        outline(viewer, level, bounds, false, style, shownAt);
    }

    /** Shows the viewer the real blocks again where the outline stood. */
    public void clear(@NotNull P viewer) {
        Shown<L> marks = shown.remove(id(viewer));
        if (marks == null) {
            return;
        }
        for (BlockPoint pos : marks.positions()) {
            sendRealBlock(viewer, marks.level(), pos);
        }
    }

    /**
     * Adds to the viewer's outline the corners and the blocks next to them. A flat outline is marked
     * on the ground of each column; a 3D one at its lowest and highest layer.
     */
    protected void outline(@NotNull P viewer, @NotNull L level, @NotNull ClaimBounds bounds, boolean threeDimensional,
            @NotNull Style style, @NotNull BlockPoint shownAt) {
        List<BlockPoint> positions =
                shown.computeIfAbsent(id(viewer), id -> new Shown<>(level, new ArrayList<>())).positions();
        for (OrthogonalPoint2i corner : bounds.polygon().corners()) {
            mark(viewer, level, corner, bounds, threeDimensional, style, true, shownAt, positions);
        }
        for (OrthogonalPoint2i nib : nibs(bounds.polygon())) {
            mark(viewer, level, nib, bounds, threeDimensional, style, false, shownAt, positions);
        }
    }

    private void mark(P viewer, L level, OrthogonalPoint2i column, ClaimBounds bounds, boolean threeDimensional,
            Style style, boolean corner, BlockPoint shownAt, List<BlockPoint> positions) {
        if (Math.abs(column.x() - shownAt.x()) > VIEW_DISTANCE || Math.abs(column.z() - shownAt.z()) > VIEW_DISTANCE) {
            return;
        }
        int[] heights = threeDimensional
                ? new int[] {bounds.minY(), bounds.maxY()}
                : new int[] {ground(level, column, shownAt)};
        for (int y : heights) {
            BlockPoint pos = new BlockPoint(column.x(), y, column.z());
            sendMarker(viewer, pos, style, corner);
            positions.add(pos);
        }
    }

    /** The top block of the column, or the block under the viewer's feet when the column is empty. */
    private int ground(L level, OrthogonalPoint2i column, BlockPoint shownAt) {
        int top = surfaceY(level, column.x(), column.z()) - 1;
        return top < minY(level) ? shownAt.y() - 1 : top;
    }
}
