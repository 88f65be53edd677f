/*
 * Checks a proposed new shape for an existing claim and then saves it. Top-level claims are held
 * to a minimum width and area, which a shaped outline checks through its shaped settings; admin
 * claims and players with the admin claims permission skip the shaped check. The repository update
 * then reports a missing claim, a claim-block shortfall, a subdivision placement problem or an
 * overlap. Each refusal redraws the bounds, or the conflicting claim, through the visualization
 * and sends a localized error. Only a successful update reports the remaining claim blocks and
 * shows the resized claim.
 */
package com.belrovo.neoforge.mc1_21_10;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.claims.ShapedClaimSettings;
import com.belrovo.messages.MessageKey;

import java.io.IOException;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Validates a proposed claim shape — minimum width and area, overlap, and the
 * owner's claim blocks — showing the player why a shape was refused, then
 * applies it and reports the outcome.
 */
final class FabricClaimResizer {
    /**
     * Looks up claims and applies the update, and also answers permission and claim-block balance
     * queries.
     */
    private final FabricClaimRepository claims;
    /**
     * Draws the refused bounds, the conflicting claims or the final claim for the player.
     */
    private final FabricFakeBlockVisualization visualization;
    private final FabricDenialFeedback feedback;
    private final FabricSettings settings;

    FabricClaimResizer(@NotNull FabricClaimRepository claims,
                       @NotNull FabricFakeBlockVisualization visualization,
                       @NotNull FabricDenialFeedback feedback, @NotNull FabricSettings settings) {
        this.claims = claims;
        this.visualization = visualization;
        this.feedback = feedback;
        this.settings = settings;
    }

    /**
     * Resizes claim {@code claimId} to {@code bounds}, feedback included.
     * Returns {@code false} when the resize was refused or failed, {@code true}
     * when it was applied or the claim no longer exists.
     */
    boolean resize(@NotNull ServerPlayer player, @NotNull ServerLevel level, long claimId,
                   @NotNull ClaimBounds bounds, @NotNull BlockPos shownAt) {
        // Top-level claims enforce the minimum size; subdivisions do not. Shaped
        // minimums are skipped for admin claims and for players allowed to make
        // admin claims.
        ClaimSnapshot resizing = claims.claimById(claimId);
        // A claim that is gone is treated as top-level, so the size rules still apply before the
        // update finds it missing.
        boolean subdivision = resizing != null && resizing.parentId() != null;
        // && binds tighter than ||, so the admin permission alone makes this true, even when the
        // claim is missing or is not an admin claim.
        boolean adminResize = resizing != null && resizing.adminClaim()
                || claims.hasPermission(player, "griefprevention.adminclaims");
        int minimumWidth = settings.tools().minimumWidth();
        if (!subdivision && bounds.isShaped() && !adminResize) {
            ShapedClaimSettings shaped = settings.tools().shaped();
            // A claim that is gone supplies a previous area of 0 to the shaped shortfall check.
            int previousArea = resizing == null ? 0 : resizing.bounds().area();
            ShapedClaimSettings.Shortfall shortfall = shaped.resizeShortfall(
                    bounds.polygon(), minimumWidth, settings.tools().minimumArea(), previousArea);
            // A null shortfall means the shaped outline passed. Otherwise the refused outline is
            // drawn before the error is sent.
            if (shortfall != null) {
                visualization.visualizeInitializeBounds(player, level, bounds, shownAt);
                // Any rule other than too-narrow is reported as insufficient area, with the
                // minimum that the shortfall carries.
                if (shortfall.rule() == ShapedClaimSettings.Shortfall.Rule.TOO_NARROW) {
                    this.feedback.sendError(player, MessageKey.RESIZE_CLAIM_TOO_NARROW,
                            String.valueOf(shortfall.minimum()));
                } else {
                    this.feedback.sendError(player, MessageKey.RESIZE_CLAIM_INSUFFICIENT_AREA,
                            String.valueOf(shortfall.minimum()));
                }
                return false;
            }
        } else if (!subdivision && !bounds.isShaped()
                && (bounds.xLength() < minimumWidth || bounds.zLength() < minimumWidth)) {
            visualization.visualizeInitializeBounds(player, level, bounds, shownAt);
            this.feedback.sendError(player, MessageKey.RESIZE_CLAIM_TOO_NARROW, String.valueOf(minimumWidth));
            return false;
        }
        int minimumArea = settings.tools().minimumArea();
        // Only rectangular top-level bounds are checked against area here, because the shaped
        // branch already checked area through its shortfall.
        if (!subdivision && !bounds.isShaped() && bounds.area() < minimumArea) {
            visualization.visualizeInitializeBounds(player, level, bounds, shownAt);
            this.feedback.sendError(player, MessageKey.RESIZE_CLAIM_INSUFFICIENT_AREA, String.valueOf(minimumArea));
            return false;
        }
        try {
            // The result checks run in a fixed order: missing claim, claim-block shortfall,
            // subdivision placement problem, then overlap. A write failure goes to the IOException
            // handler.
            FabricClaimRepository.UpdateClaimResult result = claims.updateClaimBounds(claimId, bounds, player);
            if (result.isMissing()) {
                visualization.clear(player);
                // The claim vanished before the update, so there is nothing to show. Returning
                // true tells the caller that nothing was refused.
                return true; // claim was deleted during the resize
            }
            if (result.hasInsufficientClaimBlocks()) {
                visualization.visualizeInitializeBounds(player, level, bounds, shownAt);
                this.feedback.sendError(player, MessageKey.RESIZE_NEED_MORE_BLOCKS,
                        String.valueOf(result.blocksNeeded()));
                return false;
            }
            FabricClaimRepository.PlacementProblem problem = result.placementProblem();
            if (problem != null) {
                ClaimSnapshot conflicting = result.overlappingClaim();
                // The conflicting claim is drawn when the result names one. Otherwise the proposed
                // bounds are drawn.
                visualization.visualizeConflictBounds(player, level, conflicting == null ? bounds : conflicting.bounds(), shownAt);
                // The switch covers each placement problem with its own message.
                this.feedback.sendError(player, switch (problem) {
                    case OVERLAPS_SIBLING -> MessageKey.RESIZE_FAIL_OVERLAP_SUBDIVISION;
                    case EXCLUDES_SUBDIVISION -> MessageKey.RESIZE_FAIL_SUBDIVISION;
                    case OUTSIDE_PARENT -> MessageKey.RESIZE_FAIL_SUBDIVISION_EXCEEDS_PARENT;
                });
                return false;
            }
            ClaimSnapshot updated = result.updatedClaim();
            // With no placement problem and no updated claim, the refusal is reported as an
            // overlap with another claim.
            if (updated == null) {
                ClaimSnapshot overlapping = result.overlappingClaim();
                visualization.visualizeConflictBounds(player, level, overlapping == null ? bounds : overlapping.bounds(), shownAt);
                this.feedback.sendError(player, MessageKey.RESIZE_FAIL_OVERLAP);
                return false;
            }
            reportResized(player, level, updated, result.remainingBlocks(), shownAt);
            return true;
        } catch (IOException e) {
            // A save error is shown to the player as plain text, not as a localized message, and
            // then the method falls through to false.
            player.sendSystemMessage(Component.literal("Could not save resized claim: " + e.getMessage()), true);
        }
        return false;
    }

    /**
     * Reports the remaining claim blocks to the owner, reading the balance when
     * the update did not supply it, then shows the resized claim.
     */
    private void reportResized(@NotNull ServerPlayer player, @NotNull ServerLevel level,
                               @NotNull ClaimSnapshot updated, @Nullable Integer remaining,
                               @NotNull BlockPos shownAt) {
        // Without a balance from the update, it is read from the repository. If that read fails,
        // remaining stays null and only the success message is skipped.
        if (remaining == null) {
            try {
                remaining = claims.claimBlockBalance(player.getUUID()).remaining();
            } catch (IOException e) {
                player.sendSystemMessage(Component.literal(
                        "Could not read your claim blocks: " + e.getMessage()), true);
            }
        }
        if (remaining != null) {
            this.feedback.send(player, FabricDenialFeedback.TextMode.SUCCESS,
                    MessageKey.CLAIM_RESIZE_SUCCESS, String.valueOf(remaining));
        }
        // The resized claim is drawn even when no balance could be reported.
        visualization.visualizeClaim(player, level, updated, shownAt);
    }
}
