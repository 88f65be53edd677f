/*
 * Gives ClaimOutlines the Fabric means of drawing. The superclass works out where outline markers
 * go; this class turns each marker into a block-update packet for that one viewer. When a marker
 * is cleared, it sends the level's real block state at that spot. The entry methods convert the
 * block position an outline is shown around into a BlockPoint and choose a Style. The resize
 * preview redraws the nearby claims and the preview together. Surface height and the world's
 * lowest Y come from the level, and corner nibs for shaped outlines come from
 * ShapedBoundaryMarkers.
 */
package com.belrovo.fabric;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimOutlines;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.geometry.OrthogonalPoint2i;
import com.belrovo.geometry.OrthogonalPolygon;
import com.belrovo.protection.BlockPoint;

import java.util.List;
import java.util.UUID;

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
final class FabricFakeBlockVisualization extends ClaimOutlines<class_3222, class_3218>
{
    void visualizeClaim(final @NotNull class_3222 player, final @NotNull class_3218 level,
        final @NotNull ClaimSnapshot claim, final @NotNull class_2338 shownAt)
    {
        // The claim is drawn around shownAt, which the tool hooks pass as the player's block
        // position.
        showClaim(player, level, claim, point(shownAt));
    }

    /** Shows bounds that are not a claim yet, such as a refused new claim. */
    void visualizeInitializeBounds(final @NotNull class_3222 player, final @NotNull class_3218 level,
        final @NotNull ClaimBounds bounds, final @NotNull class_2338 shownAt)
    {
        showBounds(player, level, bounds, Style.NEW_BOUNDS, point(shownAt));
    }

    void visualizeConflictBounds(final @NotNull class_3222 player, final @NotNull class_3218 level,
        final @NotNull ClaimBounds bounds, final @NotNull class_2338 shownAt)
    {
        // Drawn the same way as new bounds, but in the conflict style, which sendMarker gives its
        // own corner and side blocks.
        showBounds(player, level, bounds, Style.CONFLICT, point(shownAt));
    }

    /** Shows the bounds a claim would have after a resize, beside the claims near it. */
    void visualizeResizePreview(final @NotNull class_3222 player, final @NotNull class_3218 level,
        final @NotNull ClaimSnapshot claim, final @NotNull ClaimBounds preview, final boolean conflict,
        final @NotNull List<ClaimSnapshot> nearby)
    {
        // Cleared first, so markers from the last preview are taken back before this one draws
        // each shape through outline.
        clear(player);
        final BlockPoint shownAt = point(player.method_24515());
        for (final ClaimSnapshot other : nearby)
        {
            // Nearby claims are sent before the preview, each in its own style, so a preview
            // marker on the same block is the one sent last.
            outline(player, level, other.bounds(), other.threeDimensional(), style(other), shownAt);
        }
        // A conflicting preview takes the conflict style; otherwise it keeps the claim's usual
        // style.
        outline(player, level, preview, claim.threeDimensional(), conflict ? Style.CONFLICT : style(claim), shownAt);
    }

    void visualizeRestoreArea(final @NotNull class_3222 player, final @NotNull class_3218 level,
        final @NotNull ClaimBounds bounds, final @NotNull class_2338 clicked)
    {
        // The area is drawn around the clicked block rather than the player's position.
        showBounds(player, level, bounds, Style.NEW_BOUNDS, point(clicked));
    }

    @Override
    protected @NotNull UUID id(final @NotNull class_3222 viewer)
    {
        return viewer.method_5667();
    }

    /** Glowstone corners; beside them gold for claims, emerald for admin claims, the corner block otherwise. */
    @Override
    protected void sendMarker(final @NotNull class_3222 viewer, final @NotNull BlockPoint pos, final @NotNull Style style,
        final boolean corner)
    {
        // The switch covers every Style constant with no default, so a new Style will not compile
        // here until it is given a block.
        final class_2248 block = switch (style)
        {
            // Claims and admin claims share one corner block and differ only along the sides;
            // subdivisions and new bounds use one block for both.
            case CLAIM -> corner ? class_2246.field_10171 : class_2246.field_10205;
            case ADMIN_CLAIM -> corner ? class_2246.field_10171 : class_2246.field_10234;
            case SUBDIVISION -> class_2246.field_10085;
            case NEW_BOUNDS -> class_2246.field_10201;
            case CONFLICT -> corner ? class_2246.field_10080 : class_2246.field_10515;
        };
        // The packet goes only to the viewer's connection; nothing is written to the level.
        viewer.field_13987.method_14364(new class_2626(pos(pos), block.method_9564()));
    }

    @Override
    protected void sendRealBlock(final @NotNull class_3222 viewer, final @NotNull class_3218 level,
        final @NotNull BlockPoint pos)
    {
        // A marker is taken back by sending whatever block the level holds at that position now.
        viewer.field_13987.method_14364(new class_2626(pos(pos), level.method_8320(pos(pos))));
    }

    @Override
    protected int surfaceY(final @NotNull class_3218 level, final int x, final int z)
    {
        // Surface height is read from one of the level's heightmaps at the given x and z.
        return level.method_8624(class_2902.class_2903.field_13202, x, z);
    }

    @Override
    protected int minY(final @NotNull class_3218 level)
    {
        return level.method_31607();
    }

    @Override
    protected @NotNull List<OrthogonalPoint2i> nibs(final @NotNull OrthogonalPolygon outline)
    {
        return ShapedBoundaryMarkers.cornerNibs(outline);
    }

    /**
     * Both conversions carry x, y and z across unchanged.
     */
    private static BlockPoint point(final class_2338 pos)
    {
        return new BlockPoint(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    private static class_2338 pos(final BlockPoint point)
    {
        return new class_2338(point.x(), point.y(), point.z());
    }
}
