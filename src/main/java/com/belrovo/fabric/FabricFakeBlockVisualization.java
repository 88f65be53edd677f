package com.belrovo.fabric;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.geometry.OrthogonalPoint2i;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2626;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.jetbrains.annotations.NotNull;

/**
 * Outlines claims for one player with blocks that only that player's client shows: block updates
 * sent to it, and taken back with the real blocks when the outline is cleared or replaced.
 */
final class FabricFakeBlockVisualization
{
    /** Markers farther than this from where the outline is shown are left out. */
    private static final int VIEW_DISTANCE = 96;

    /** The blocks an outline is drawn with: one at the corners, one beside them. */
    private enum Style
    {
        CLAIM(class_2246.field_10171, class_2246.field_10205),
        ADMIN_CLAIM(class_2246.field_10171, class_2246.field_10234),
        SUBDIVISION(class_2246.field_10085, class_2246.field_10085),
        NEW_BOUNDS(class_2246.field_10201, class_2246.field_10201),
        CONFLICT(class_2246.field_10080, class_2246.field_10515);

        private final class_2248 corner;
        private final class_2248 side;

        Style(final class_2248 corner, final class_2248 side)
        {
            this.corner = corner;
            this.side = side;
        }
    }

    /** The marked positions with the level they were drawn in, whose real blocks clear puts back. */
    private record Shown(class_3218 level, List<class_2338> positions)
    {
    }

    private final Map<UUID, Shown> shown = new ConcurrentHashMap<>();

    void visualizeClaim(final @NotNull class_3222 player, final @NotNull class_3218 level,
        final @NotNull ClaimSnapshot claim, final @NotNull class_2338 shownAt)
    {
        clear(player);
        outline(player, level, claim, shownAt);
    }

    /** Shows bounds that are not a claim yet, such as a refused new claim. */
    void visualizeInitializeBounds(final @NotNull class_3222 player, final @NotNull class_3218 level,
        final @NotNull ClaimBounds bounds, final @NotNull class_2338 shownAt)
    {
        clear(player);
        outline(player, level, bounds, false, Style.NEW_BOUNDS, shownAt);
    }

    void visualizeConflictBounds(final @NotNull class_3222 player, final @NotNull class_3218 level,
        final @NotNull ClaimBounds bounds, final @NotNull class_2338 shownAt)
    {
        clear(player);
        outline(player, level, bounds, false, Style.CONFLICT, shownAt);
    }

    /** Shows the bounds a claim would have after a resize, beside the claims near it. */
    void visualizeResizePreview(final @NotNull class_3222 player, final @NotNull class_3218 level,
        final @NotNull ClaimSnapshot claim, final @NotNull ClaimBounds preview, final boolean conflict,
        final @NotNull List<ClaimSnapshot> nearby)
    {
        clear(player);
        final class_2338 shownAt = player.method_24515();
        for (final ClaimSnapshot other : nearby)
        {
            outline(player, level, other, shownAt);
        }
        outline(player, level, preview, claim.threeDimensional(), conflict ? Style.CONFLICT : style(claim), shownAt);
    }

    void visualizeRestoreArea(final @NotNull class_3222 player, final @NotNull class_3218 level,
        final @NotNull ClaimBounds bounds, final @NotNull class_2338 clicked)
    {
        clear(player);
        outline(player, level, bounds, false, Style.NEW_BOUNDS, clicked);
    }

    /** Shows the player the real blocks again where the outline stood. */
    void clear(final @NotNull class_3222 player)
    {
        final Shown marks = shown.remove(player.method_5667());
        if (marks == null)
        {
            return;
        }
        for (final class_2338 pos : marks.positions())
        {
            player.field_13987.method_14364(new class_2626(pos, marks.level().method_8320(pos)));
        }
    }

    private void outline(final class_3222 player, final class_3218 level, final ClaimSnapshot claim,
        final class_2338 shownAt)
    {
        outline(player, level, claim.bounds(), claim.threeDimensional(), style(claim), shownAt);
    }

    private static Style style(final ClaimSnapshot claim)
    {
        return claim.parentId() != null ? Style.SUBDIVISION : claim.adminClaim() ? Style.ADMIN_CLAIM : Style.CLAIM;
    }

    /**
     * Marks the corners and the blocks next to them. A flat claim is marked on the ground of each
     * column; a 3D one at its lowest and highest layer.
     */
    private void outline(final class_3222 player, final class_3218 level, final ClaimBounds bounds,
        final boolean threeDimensional, final Style style, final class_2338 shownAt)
    {
        final List<class_2338> positions =
            shown.computeIfAbsent(player.method_5667(), id -> new Shown(level, new ArrayList<>())).positions();
        for (final OrthogonalPoint2i corner : bounds.polygon().corners())
        {
            mark(player, level, corner, bounds, threeDimensional, style.corner, shownAt, positions);
        }
        for (final OrthogonalPoint2i nib : ShapedBoundaryMarkers.cornerNibs(bounds.polygon()))
        {
            mark(player, level, nib, bounds, threeDimensional, style.side, shownAt, positions);
        }
    }

    private static void mark(final class_3222 player, final class_3218 level, final OrthogonalPoint2i column,
        final ClaimBounds bounds, final boolean threeDimensional, final class_2248 block, final class_2338 shownAt,
        final List<class_2338> positions)
    {
        if (Math.abs(column.x() - shownAt.method_10263()) > VIEW_DISTANCE
            || Math.abs(column.z() - shownAt.method_10260()) > VIEW_DISTANCE)
        {
            return;
        }
        final int[] heights = threeDimensional
            ? new int[] {bounds.minY(), bounds.maxY()}
            : new int[] {ground(level, column, shownAt)};
        for (final int y : heights)
        {
            final class_2338 pos = new class_2338(column.x(), y, column.z());
            player.field_13987.method_14364(new class_2626(pos, block.method_9564()));
            positions.add(pos);
        }
    }

    /** The top block of the column, or the block under the viewer's feet when the column is empty. */
    private static int ground(final class_3218 level, final OrthogonalPoint2i column, final class_2338 shownAt)
    {
        final int top = level.method_8624(class_2902.class_2903.field_13202, column.x(), column.z()) - 1;
        return top < level.method_31607() ? shownAt.method_10264() - 1 : top;
    }
}
