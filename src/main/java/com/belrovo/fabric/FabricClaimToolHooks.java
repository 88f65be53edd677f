package com.belrovo.fabric;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.claims.ClaimTrustLevel;
import com.belrovo.claims.ShapedClaimSettings;
import com.belrovo.geometry.CellRegion;
import com.belrovo.geometry.OrthogonalPoint2i;
import com.belrovo.geometry.OrthogonalPolygon;
import com.belrovo.messages.MessageKey;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The claim tool: two clicks make a claim in the player's mode, a click on a corner of a claim the
 * player may edit selects that corner and the next click moves it, and in a restore-nature mode a
 * click restores the land around it. Clicks with the tool are used up here, so the block clicked is
 * not used.
 */
final class FabricClaimToolHooks
{
    /** How far an air click looks for the block aimed at. */
    private static final double TOOL_RANGE = 100.0D;
    /** Corners are looked for on claims this close to the player, this far along the view. */
    private static final int CORNER_RANGE = 8;
    /** A survival player's block reach: a corner farther away is not selected. */
    private static final double VANILLA_REACH = 4.5D;

    /** A claim corner picked to be moved by the next click. */
    record SelectedCorner(long claimId, @NotNull class_2338 corner)
    {
    }

    /** The first corner of a claim being made, with the level it was clicked in. */
    private record FirstCorner(@NotNull class_3218 level, @NotNull class_2338 pos)
    {
    }

    private final FabricClaimRepository claims;
    private final FabricSettings settings;
    private final FabricClaimModes modes;
    private final FabricFakeBlockVisualization visualization;
    private final FabricDenialFeedback feedback;
    private final FabricClaimResizer resizer;
    private final FabricRestoreNature restore;
    private final Map<UUID, FirstCorner> firstCorners = new ConcurrentHashMap<>();
    private final Map<UUID, SelectedCorner> selections = new ConcurrentHashMap<>();

    FabricClaimToolHooks(final @NotNull FabricClaimRepository claims, final @NotNull FabricSettings settings,
        final @NotNull FabricClaimModes modes, final @NotNull FabricFakeBlockVisualization visualization,
        final @NotNull FabricDenialFeedback feedback, final @NotNull FabricClaimResizer resizer,
        final @NotNull FabricRestoreNature restore)
    {
        this.claims = claims;
        this.settings = settings;
        this.modes = modes;
        this.visualization = visualization;
        this.feedback = feedback;
        this.resizer = resizer;
        this.restore = restore;
    }

    /** Registers the block and air clicks, and forgets a leaving player's corners. */
    void register()
    {
        final ModPlatform platform = ModPlatform.current();
        platform.onUseBlock((player, level, hand, hit) -> click(player, level, hand, hit.method_17777()));
        platform.onUseItem((player, level, hand) -> click(player, level, hand, null));
        platform.onPlayerDisconnect((player, server) ->
        {
            firstCorners.remove(player.method_5667());
            clearSelection(player);
        });
    }

    /** The corner the player's next click moves, if one is selected. */
    @Nullable SelectedCorner selectedCorner(final @NotNull class_3222 player)
    {
        return selections.get(player.method_5667());
    }

    /** Forgets the player's selected corner. */
    void clearSelection(final @NotNull class_3222 player)
    {
        selections.remove(player.method_5667());
    }

    /** A click with either hand; an air click has no block and aims at what the player looks at. */
    private @NotNull class_1269 click(final @NotNull class_1657 player, final @NotNull class_1937 level,
        final @NotNull class_1268 hand, final @Nullable class_2338 block)
    {
        if (!(player instanceof class_3222 serverPlayer) || !settings.isModificationTool(serverPlayer.method_6047()))
        {
            return class_1269.field_5811;
        }
        // The off hand is held back as well, so nothing it holds is placed or used beside the tool.
        if (hand != class_1268.field_5808)
        {
            return class_1269.field_5814;
        }
        final class_2338 clicked = block != null ? block : lookedAt(serverPlayer);
        try
        {
            use(serverPlayer, (class_3218) level, clicked);
        }
        catch (final IOException e)
        {
            feedback.sendText(serverPlayer, FabricDenialFeedback.TextMode.ERROR,
                "Could not save the claim: " + e.getMessage());
        }
        return class_1269.field_5812;
    }

    /** The block the player looks at within the tool's range, or null when that is only air. */
    private @Nullable class_2338 lookedAt(final @NotNull class_3222 player)
    {
        final class_239 hit = player.method_5745(TOOL_RANGE, 1.0F, false);
        return hit.method_17783() == class_239.class_240.field_1332 ? ((class_3965) hit).method_17777() : null;
    }

    /**
     * Acts on a tool click: a restore, a pending corner move or claim, a corner selection, showing
     * the claim clicked, or the first corner of a new claim, in that order.
     */
    private void use(final @NotNull class_3222 player, final @NotNull class_3218 level,
        final @Nullable class_2338 clicked) throws IOException
    {
        final UUID id = player.method_5667();
        FabricClaimModes.Mode mode = modes.mode(id);
        if (mode.isRestoreNature())
        {
            if (clicked != null)
            {
                restore.restoreAt(player, level, clicked, mode);
            }
            return;
        }
        // Without the permission or the setting for it, a mode makes ordinary claims.
        if (mode == FabricClaimModes.Mode.ADMIN && !modes.createsAdminClaims(player, claims)
            || mode == FabricClaimModes.Mode.SHAPED && !settings.tools().shaped().allowShapedClaims())
        {
            mode = FabricClaimModes.Mode.BASIC;
        }
        final SelectedCorner selected = selections.get(id);
        final FirstCorner first = firstCorners.get(id);
        if (clicked != null && selected != null)
        {
            // A refused move drops the selection too, so a corner picked by mistake is not kept.
            selections.remove(id);
            moveCorner(player, level, selected, clicked);
            return;
        }
        if (clicked != null && first != null && first.level() == level)
        {
            firstCorners.remove(id);
            create(player, level, mode, first.pos(), clicked);
            return;
        }
        final SelectedCorner corner = cornerInView(player, level, clicked);
        if (corner != null)
        {
            selections.put(id, corner);
            visualization.visualizeClaim(player, level, claims.claimById(corner.claimId()), player.method_24515());
            feedback.send(player, FabricDenialFeedback.TextMode.INSTRUCTION, MessageKey.CLAIM_CORNER_SELECTED);
            return;
        }
        if (clicked == null)
        {
            return;
        }
        final ClaimSnapshot at = claims.findClaimAt(level, clicked);
        // Subdivisions and shaped additions start inside a claim; other modes show the claim clicked.
        if (at != null && !mode.subdivides() && mode != FabricClaimModes.Mode.SHAPED)
        {
            visualization.visualizeClaim(player, level, at, player.method_24515());
            return;
        }
        firstCorners.put(id, new FirstCorner(level, clicked));
        feedback.send(player, FabricDenialFeedback.TextMode.INSTRUCTION, MessageKey.CLAIM_STARTED,
            String.valueOf(clicked.method_10263()), String.valueOf(clicked.method_10264()),
            String.valueOf(clicked.method_10260()));
    }

    /** Makes the claim between two clicked corners in the player's mode. */
    private void create(final @NotNull class_3222 player, final @NotNull class_3218 level,
        final @NotNull FabricClaimModes.Mode mode, final @NotNull class_2338 a, final @NotNull class_2338 b)
        throws IOException
    {
        final int minX = Math.min(a.method_10263(), b.method_10263());
        final int minY = Math.min(a.method_10264(), b.method_10264());
        final int minZ = Math.min(a.method_10260(), b.method_10260());
        final int maxX = Math.max(a.method_10263(), b.method_10263());
        final int maxY = Math.max(a.method_10264(), b.method_10264());
        final int maxZ = Math.max(a.method_10260(), b.method_10260());
        final class_2338 shownAt = player.method_24515();
        if (mode.subdivides())
        {
            ClaimSnapshot parent = claims.findClaimAt(level, a);
            if (parent != null && parent.parentId() != null)
            {
                parent = claims.claimById(parent.parentId());
            }
            if (parent == null || !mayEdit(player, parent))
            {
                feedback.sendError(player, MessageKey.SUBDIVISION_OUTSIDE_CLAIM);
                return;
            }
            final boolean threeDimensional = mode == FabricClaimModes.Mode.SUBDIVIDE_3D;
            final ClaimBounds bounds = ClaimBounds.rectangle(minX, threeDimensional ? minY : parent.bounds().minY(),
                minZ, maxX, threeDimensional ? maxY : parent.bounds().maxY(), maxZ);
            report(player, level, bounds,
                claims.createClaim(level, bounds, parent.ownerId(), parent.id(), threeDimensional, player));
            return;
        }
        // A top-level claim holds whole columns, from the lower click up to the top of the world.
        final ClaimBounds bounds = ClaimBounds.rectangle(minX, minY, minZ, maxX, level.method_31600(), maxZ);
        if (mode == FabricClaimModes.Mode.SHAPED)
        {
            final CellRegion area = CellRegion.rectangle(minX, minZ, maxX, maxZ);
            // The box one block wider finds the claims that border the rectangle as well as those it overlaps.
            for (final ClaimSnapshot own : claims.candidates(claims.worldKey(level),
                ClaimBounds.rectangle(minX - 1, minY, minZ - 1, maxX + 1, maxY, maxZ + 1)))
            {
                if (own.parentId() != null || !player.method_5667().equals(own.ownerId()))
                {
                    continue;
                }
                final CellRegion joined = CellRegion.of(own.bounds().polygon()).union(area);
                if (joined.isConnected())
                {
                    final OrthogonalPolygon outline;
                    try
                    {
                        outline = joined.toPolygon();
                    }
                    catch (final IllegalArgumentException e)
                    {
                        feedback.sendError(player, MessageKey.SHAPED_CLAIM_INVALID);
                        return;
                    }
                    resizer.resize(player, level, own.id(), outlineBounds(outline, own.bounds()), shownAt);
                    return;
                }
            }
        }
        final ShapedClaimSettings.Shortfall shortfall = settings.tools().shaped().creationShortfall(bounds.polygon(),
            settings.tools().minimumWidth(), settings.tools().minimumArea());
        if (shortfall != null)
        {
            visualization.visualizeInitializeBounds(player, level, bounds, shownAt);
            feedback.sendError(player, shortfall.rule() == ShapedClaimSettings.Shortfall.Rule.TOO_NARROW
                ? MessageKey.RESIZE_CLAIM_TOO_NARROW : MessageKey.RESIZE_CLAIM_INSUFFICIENT_AREA,
                String.valueOf(shortfall.minimum()));
            return;
        }
        report(player, level, bounds, claims.createClaim(level, bounds,
            mode == FabricClaimModes.Mode.ADMIN ? null : player.method_5667(), null, false, player));
    }

    /** Shows the new claim and the claim blocks left, or why it was not made. */
    private void report(final @NotNull class_3222 player, final @NotNull class_3218 level,
        final @NotNull ClaimBounds bounds, final @NotNull FabricClaimRepository.UpdateClaimResult result)
    {
        final class_2338 shownAt = player.method_24515();
        final ClaimSnapshot created = result.updatedClaim();
        if (result.hasInsufficientClaimBlocks())
        {
            visualization.visualizeInitializeBounds(player, level, bounds, shownAt);
            feedback.sendError(player, MessageKey.RESIZE_NEED_MORE_BLOCKS, String.valueOf(result.blocksNeeded()));
        }
        else if (created == null)
        {
            final ClaimSnapshot other = result.overlappingClaim();
            visualization.visualizeConflictBounds(player, level, other == null ? bounds : other.bounds(), shownAt);
            feedback.sendError(player, result.placementProblem() == null ? MessageKey.CLAIM_CREATE_OVERLAP
                : result.placementProblem() == FabricClaimRepository.PlacementProblem.OUTSIDE_PARENT
                ? MessageKey.RESIZE_FAIL_SUBDIVISION_EXCEEDS_PARENT : MessageKey.RESIZE_FAIL_OVERLAP_SUBDIVISION);
        }
        else
        {
            visualization.visualizeClaim(player, level, created, shownAt);
            // Only a player's own top-level claim is paid for in claim blocks.
            final Integer remaining = result.remainingBlocks();
            feedback.send(player, FabricDenialFeedback.TextMode.SUCCESS, remaining != null ? MessageKey.CLAIM_CREATED
                : created.parentId() != null ? MessageKey.SUBDIVISION_CREATED : MessageKey.ADMIN_CLAIM_CREATED,
                String.valueOf(remaining));
        }
    }

    /**
     * The corner of an editable claim the player aims at, when it wins over the clicked block and is
     * within reach.
     */
    private @Nullable SelectedCorner cornerInView(final @NotNull class_3222 player, final @NotNull class_3218 level,
        final @Nullable class_2338 clicked)
    {
        final class_243 eye = player.method_33571();
        final class_243 view = player.method_5828(1.0F);
        final int x = player.method_24515().method_10263();
        final int z = player.method_24515().method_10260();
        final String world = claims.worldKey(level);
        CornerRaycast.CornerHit best = null;
        ClaimSnapshot bestClaim = null;
        for (final ClaimSnapshot claim : claims.candidates(world,
            ClaimBounds.rectangle(x - CORNER_RANGE, 0, z - CORNER_RANGE, x + CORNER_RANGE, 0, z + CORNER_RANGE)))
        {
            // Each claim is cast alone, so the corner found is known to be that claim's.
            final CornerRaycast.CornerHit hit = CornerRaycast.closestCorner(List.of(claim), world, eye, view,
                CORNER_RANGE, level.method_31607(), level.method_31600());
            if (hit != null && (best == null || hit.distanceAlongView() < best.distanceAlongView())
                && mayEdit(player, claim))
            {
                best = hit;
                bestClaim = claim;
            }
        }
        return best != null && CornerRaycast.beatsClickedBlock(eye, view, clicked, best.distanceAlongView())
            && CornerRaycast.withinVanillaReach(eye, best, VANILLA_REACH)
            ? new SelectedCorner(bestClaim.id(), best.pos()) : null;
    }

    /** Whether the player may change the claim: with edit trust, or as an admin for admin claims. */
    private boolean mayEdit(final @NotNull class_3222 player, final @NotNull ClaimSnapshot claim)
    {
        return claims.allows(claim, player, ClaimTrustLevel.EDIT)
            || claim.adminClaim() && claims.hasPermission(player, "griefprevention.adminclaims");
    }

    /**
     * Moves the selected corner to the clicked block: a box keeps its opposite corner, a shaped
     * claim moves the corner with its two edges.
     */
    private void moveCorner(final @NotNull class_3222 player, final @NotNull class_3218 level,
        final @NotNull SelectedCorner selected, final @NotNull class_2338 to)
    {
        final ClaimSnapshot claim = claims.claimById(selected.claimId());
        if (claim == null)
        {
            return;
        }
        final ClaimBounds bounds = claim.bounds();
        final class_2338 from = selected.corner();
        final ClaimBounds moved;
        if (bounds.isShaped())
        {
            final OrthogonalPolygon outline = movedCorner(bounds.polygon(), from, to);
            if (outline == null)
            {
                feedback.sendError(player, MessageKey.SHAPED_CLAIM_INVALID);
                return;
            }
            moved = outlineBounds(outline, bounds);
        }
        else
        {
            final int x = from.method_10263() == bounds.minX() ? bounds.maxX() : bounds.minX();
            final int z = from.method_10260() == bounds.minZ() ? bounds.maxZ() : bounds.minZ();
            int minY = bounds.minY();
            int maxY = bounds.maxY();
            // A 3D claim's height follows the corner too; a column keeps its heights.
            if (claim.threeDimensional())
            {
                final int y = from.method_10264() == minY ? maxY : minY;
                minY = Math.min(y, to.method_10264());
                maxY = Math.max(y, to.method_10264());
            }
            moved = ClaimBounds.rectangle(Math.min(x, to.method_10263()), minY, Math.min(z, to.method_10260()),
                Math.max(x, to.method_10263()), maxY, Math.max(z, to.method_10260()));
        }
        resizer.resize(player, level, claim.id(), moved, player.method_24515());
    }

    /**
     * The outline with one corner moved and its two neighbours moved along, so every edge stays
     * straight; null when that outline crosses or touches itself.
     */
    private static @Nullable OrthogonalPolygon movedCorner(final @NotNull OrthogonalPolygon outline,
        final @NotNull class_2338 from, final @NotNull class_2338 to)
    {
        final List<OrthogonalPoint2i> corners = new ArrayList<>(outline.corners());
        final int index = corners.indexOf(new OrthogonalPoint2i(from.method_10263(), from.method_10260()));
        final int count = corners.size();
        if (index < 0)
        {
            return null;
        }
        for (final int neighbour : new int[] {(index + count - 1) % count, (index + 1) % count})
        {
            final OrthogonalPoint2i point = corners.get(neighbour);
            corners.set(neighbour, point.x() == from.method_10263() ? new OrthogonalPoint2i(to.method_10263(), point.z())
                : new OrthogonalPoint2i(point.x(), to.method_10260()));
        }
        corners.set(index, new OrthogonalPoint2i(to.method_10263(), to.method_10260()));
        corners.add(corners.get(0));
        final OrthogonalPolygon moved = OrthogonalPolygon.fromClosedPath(corners);
        try
        {
            // A simple outline comes back with the same corners from its own cells; one that
            // crosses itself or folds an edge away does not.
            return Set.copyOf(CellRegion.of(moved).toPolygon().corners()).equals(Set.copyOf(moved.corners()))
                ? moved : null;
        }
        catch (final IllegalArgumentException e)
        {
            return null;
        }
    }

    /** Bounds for an outline between the claim's heights; a four-cornered one stays a box. */
    private static @NotNull ClaimBounds outlineBounds(final @NotNull OrthogonalPolygon outline,
        final @NotNull ClaimBounds heights)
    {
        return outline.corners().size() == 4
            ? ClaimBounds.rectangle(outline.minX(), heights.minY(), outline.minZ(), outline.maxX(), heights.maxY(),
                outline.maxZ())
            : ClaimBounds.shaped(outline, heights.minY(), heights.maxY());
    }
}
