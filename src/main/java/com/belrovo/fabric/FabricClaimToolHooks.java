package com.belrovo.fabric;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.claims.ClaimStore;
import com.belrovo.claims.tool.ClaimTool;
import com.belrovo.messages.MessageKey;
import com.belrovo.messages.MessageTone;
import com.belrovo.protection.BlockPoint;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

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
 * The claim tool on Fabric: the clicks of {@link ClaimTool} in the player's mode, and in a
 * restore-nature mode a click restores the land around it. Clicks with the tool are used up here,
 * so the block clicked is not used.
 */
final class FabricClaimToolHooks extends ClaimTool<class_3222, class_3218>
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

    private final FabricClaimRepository claims;
    private final FabricSettings settings;
    private final FabricClaimModes modes;
    private final FabricFakeBlockVisualization visualization;
    private final FabricDenialFeedback feedback;
    private final FabricClaimResizer resizer;
    private final FabricRestoreNature restore;

    FabricClaimToolHooks(final @NotNull FabricClaimRepository claims, final @NotNull FabricSettings settings,
        final @NotNull FabricClaimModes modes, final @NotNull FabricFakeBlockVisualization visualization,
        final @NotNull FabricDenialFeedback feedback, final @NotNull FabricClaimResizer resizer,
        final @NotNull FabricRestoreNature restore)
    {
        super(claims, settings);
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
        platform.onPlayerDisconnect((player, server) -> forget(player));
    }

    /** The corner the player's next click moves, if one is selected. */
    @Nullable SelectedCorner selectedCorner(final @NotNull class_3222 player)
    {
        final Corner corner = selection(player);
        return corner == null ? null : new SelectedCorner(corner.claimId(), blockPos(corner.pos()));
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
        final FabricClaimModes.Mode mode = modes.mode(serverPlayer.method_5667());
        if (mode.isRestoreNature())
        {
            if (clicked != null)
            {
                restore.restoreAt(serverPlayer, (class_3218) level, clicked, mode);
            }
        }
        else
        {
            // Without the permission, the admin mode makes ordinary claims; the kinds share the modes' names.
            use(serverPlayer, (class_3218) level, clicked == null ? null : point(clicked),
                mode == FabricClaimModes.Mode.ADMIN && !modes.createsAdminClaims(serverPlayer, claims)
                    ? Kind.BASIC : Kind.valueOf(mode.name()));
        }
        return class_1269.field_5812;
    }

    /** The block the player looks at within the tool's range, or null when that is only air. */
    private @Nullable class_2338 lookedAt(final @NotNull class_3222 player)
    {
        final class_239 hit = player.method_5745(TOOL_RANGE, 1.0F, false);
        return hit.method_17783() == class_239.class_240.field_1332 ? ((class_3965) hit).method_17777() : null;
    }

    @Override
    protected @Nullable Corner cornerInView(final @NotNull class_3222 player, final @NotNull class_3218 level,
        final @Nullable BlockPoint clicked)
    {
        final class_243 eye = player.method_33571();
        final class_243 view = player.method_5828(1.0F);
        CornerRaycast.CornerHit best = null;
        long bestClaim = 0;
        for (final ClaimSnapshot claim : editableNear(player, level, player.method_24515().method_10263(),
            player.method_24515().method_10260(), CORNER_RANGE))
        {
            // Each claim is cast alone, so the corner found is known to be that claim's.
            final CornerRaycast.CornerHit hit = CornerRaycast.closestCorner(List.of(claim), claims.worldKey(level),
                eye, view, CORNER_RANGE, level.method_31607(), level.method_31600());
            if (hit != null && (best == null || hit.distanceAlongView() < best.distanceAlongView()))
            {
                best = hit;
                bestClaim = claim.id();
            }
        }
        return best != null && CornerRaycast.beatsClickedBlock(eye, view, clicked == null ? null : blockPos(clicked),
            best.distanceAlongView()) && CornerRaycast.withinVanillaReach(eye, best, VANILLA_REACH)
            ? new Corner(bestClaim, point(best.pos())) : null;
    }

    @Override
    protected @NotNull UUID id(final @NotNull class_3222 player)
    {
        return player.method_5667();
    }

    @Override
    protected @NotNull String worldKey(final @NotNull class_3218 level)
    {
        return claims.worldKey(level);
    }

    @Override
    protected int worldTop(final @NotNull class_3218 level)
    {
        return level.method_31600();
    }

    @Override
    protected void showClaim(final @NotNull class_3222 player, final @NotNull class_3218 level,
        final @NotNull ClaimSnapshot claim)
    {
        visualization.visualizeClaim(player, level, claim, player.method_24515());
    }

    @Override
    protected void showBounds(final @NotNull class_3222 player, final @NotNull class_3218 level,
        final @NotNull ClaimBounds bounds, final boolean conflict)
    {
        if (conflict)
        {
            visualization.visualizeConflictBounds(player, level, bounds, player.method_24515());
        }
        else
        {
            visualization.visualizeInitializeBounds(player, level, bounds, player.method_24515());
        }
    }

    @Override
    protected void send(final @NotNull class_3222 player, final @NotNull MessageTone tone,
        final @NotNull MessageKey key, final String... args)
    {
        feedback.send(player, FabricDenialFeedback.TextMode.valueOf(tone.name()), key, args);
    }

    @Override
    protected @NotNull ClaimStore.UpdateClaimResult create(final @NotNull class_3222 player,
        final @NotNull class_3218 level, final @NotNull ClaimBounds bounds, final @Nullable UUID owner,
        final @Nullable Long parentId, final boolean threeDimensional) throws IOException
    {
        return claims.createClaim(level, bounds, owner, parentId, threeDimensional, player);
    }

    @Override
    protected void resize(final @NotNull class_3222 player, final @NotNull class_3218 level, final long claimId,
        final @NotNull ClaimBounds bounds)
    {
        resizer.resize(player, level, claimId, bounds, player.method_24515());
    }

    private static @NotNull BlockPoint point(final @NotNull class_2338 pos)
    {
        return new BlockPoint(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    private static @NotNull class_2338 blockPos(final @NotNull BlockPoint point)
    {
        return new class_2338(point.x(), point.y(), point.z());
    }
}
