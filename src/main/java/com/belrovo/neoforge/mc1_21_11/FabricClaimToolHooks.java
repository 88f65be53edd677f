package com.belrovo.neoforge.mc1_21_11;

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

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The claim tool on NeoForge: the clicks of {@link ClaimTool} in the player's mode, and in a
 * restore-nature mode a click restores the land around it. Clicks with the tool are used up here,
 * so the block clicked is not used.
 */
final class FabricClaimToolHooks extends ClaimTool<ServerPlayer, ServerLevel> {
    /** How far an air click looks for the block aimed at. */
    private static final double TOOL_RANGE = 100.0D;
    /** Corners are looked for on claims this close to the player, this far along the view. */
    private static final int CORNER_RANGE = 8;
    /** A survival player's block reach: a corner farther away is not selected. */
    private static final double VANILLA_REACH = 4.5D;

    private final FabricClaimRepository claims;
    private final FabricSettings settings;
    private final FabricClaimModes modes;
    private final FabricFakeBlockVisualization visualization;
    private final FabricDenialFeedback feedback;
    private final FabricClaimResizer resizer;
    private final FabricRestoreNature restore;

    FabricClaimToolHooks(@NotNull FabricClaimRepository claims, @NotNull FabricSettings settings,
            @NotNull FabricClaimModes modes, @NotNull FabricFakeBlockVisualization visualization,
            @NotNull FabricDenialFeedback feedback, @NotNull FabricClaimResizer resizer,
            @NotNull FabricRestoreNature restore) {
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
    void register() {
        ModPlatform platform = ModPlatform.current();
        platform.onUseBlock((player, level, hand, hit) -> click(player, level, hand, hit.getBlockPos()));
        platform.onUseItem((player, level, hand) -> click(player, level, hand, null));
        platform.onPlayerDisconnect((player, server) -> forget(player));
    }

    /** A click with either hand; an air click has no block and aims at what the player looks at. */
    private @NotNull InteractionResult click(@NotNull Player player, @NotNull Level level,
            @NotNull InteractionHand hand, @Nullable BlockPos block) {
        if (!(player instanceof ServerPlayer serverPlayer)
                || !settings.isModificationTool(serverPlayer.getItemInHand(InteractionHand.MAIN_HAND))) {
            return InteractionResult.PASS;
        }
        // The off hand is held back as well, so nothing it holds is placed or used beside the tool.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.FAIL;
        }
        BlockPos clicked = block != null ? block
                : serverPlayer.pick(TOOL_RANGE, 1.0F, false) instanceof BlockHitResult hit
                        && hit.getType() == HitResult.Type.BLOCK ? hit.getBlockPos() : null;
        FabricClaimModes.Mode mode = modes.mode(serverPlayer.getUUID());
        if (mode.isRestoreNature()) {
            if (clicked != null) {
                restore.restoreAt(serverPlayer, (ServerLevel) level, clicked, mode);
            }
        } else {
            // Without the permission, the admin mode makes ordinary claims; the kinds share the modes' names.
            use(serverPlayer, (ServerLevel) level, clicked == null ? null : point(clicked),
                    mode == FabricClaimModes.Mode.ADMIN && !modes.createsAdminClaims(serverPlayer, claims)
                            ? Kind.BASIC : Kind.valueOf(mode.name()));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected @Nullable Corner cornerInView(@NotNull ServerPlayer player, @NotNull ServerLevel level,
            @Nullable BlockPoint clicked) {
        Vec3 eye = player.getEyePosition();
        Vec3 view = player.getViewVector(1.0F);
        CornerRaycast.CornerHit best = null;
        long bestClaim = 0;
        for (ClaimSnapshot claim : editableNear(player, level, player.blockPosition().getX(),
                player.blockPosition().getZ(), CORNER_RANGE)) {
            // Each claim is cast alone, so the corner found is known to be that claim's.
            CornerRaycast.CornerHit hit = CornerRaycast.closestCorner(List.of(claim), claims.worldKey(level), eye,
                    view, CORNER_RANGE, level.getMinY(), level.getMaxY());
            if (hit != null && (best == null || hit.distanceAlongView() < best.distanceAlongView())) {
                best = hit;
                bestClaim = claim.id();
            }
        }
        return best != null && CornerRaycast.beatsClickedBlock(eye, view,
                clicked == null ? null : new BlockPos(clicked.x(), clicked.y(), clicked.z()), best.distanceAlongView())
                && CornerRaycast.withinVanillaReach(eye, best, VANILLA_REACH)
                ? new Corner(bestClaim, point(best.pos())) : null;
    }

    @Override
    protected @NotNull UUID id(@NotNull ServerPlayer player) {
        return player.getUUID();
    }

    @Override
    protected @NotNull String worldKey(@NotNull ServerLevel level) {
        return claims.worldKey(level);
    }

    @Override
    protected int worldTop(@NotNull ServerLevel level) {
        return level.getMaxY();
    }

    @Override
    protected void showClaim(@NotNull ServerPlayer player, @NotNull ServerLevel level, @NotNull ClaimSnapshot claim) {
        visualization.visualizeClaim(player, level, claim, player.blockPosition());
    }

    @Override
    protected void showBounds(@NotNull ServerPlayer player, @NotNull ServerLevel level, @NotNull ClaimBounds bounds,
            boolean conflict) {
        if (conflict) {
            visualization.visualizeConflictBounds(player, level, bounds, player.blockPosition());
        } else {
            visualization.visualizeInitializeBounds(player, level, bounds, player.blockPosition());
        }
    }

    @Override
    protected void send(@NotNull ServerPlayer player, @NotNull MessageTone tone, @NotNull MessageKey key,
            String... args) {
        feedback.send(player, FabricDenialFeedback.TextMode.valueOf(tone.name()), key, args);
    }

    @Override
    protected @NotNull ClaimStore.UpdateClaimResult create(@NotNull ServerPlayer player, @NotNull ServerLevel level,
            @NotNull ClaimBounds bounds, @Nullable UUID owner, @Nullable Long parentId, boolean threeDimensional)
            throws IOException {
        return claims.createClaim(level, bounds, owner, parentId, threeDimensional, player);
    }

    @Override
    protected void resize(@NotNull ServerPlayer player, @NotNull ServerLevel level, long claimId,
            @NotNull ClaimBounds bounds) {
        resizer.resize(player, level, claimId, bounds, player.blockPosition());
    }

    private static @NotNull BlockPoint point(@NotNull BlockPos pos) {
        return new BlockPoint(pos.getX(), pos.getY(), pos.getZ());
    }
}
