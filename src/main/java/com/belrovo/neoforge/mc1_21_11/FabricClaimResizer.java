/*
 * Validates a requested new shape for an existing claim, asks the repository to apply it, and
 * turns every outcome into player feedback. Checks run in a fixed order: first the size rules from
 * settings, then the repository's claim-block balance, placement and overlap results, then success
 * reporting. Each failure redraws either the requested bounds or the conflicting claim with the
 * fake-block visualization, sends one error message and returns false. Success shows the updated
 * claim and the remaining claim blocks.
 */
package com.belrovo.neoforge.mc1_21_11;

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

final class FabricClaimResizer {

    private final FabricClaimRepository claims;
    private final FabricFakeBlockVisualization visualization;
    private final FabricDenialFeedback feedback;
    private final FabricSettings settings;

    FabricClaimResizer(@NotNull FabricClaimRepository claims,
            @NotNull FabricFakeBlockVisualization visualization,
            @NotNull FabricDenialFeedback feedback,
            @NotNull FabricSettings settings) {
        this.claims = claims;
        this.visualization = visualization;
        this.feedback = feedback;
        this.settings = settings;
    }

    /**
     * Returns true when the claim was updated or no longer exists, and false when the resize was
     * refused or could not be saved. A null claim lookup is treated as a top-level, non-admin
     * claim with previous area 0.
     */
    boolean resize(@NotNull ServerPlayer player, @NotNull ServerLevel level,
            long claimId, @NotNull ClaimBounds bounds, @NotNull BlockPos shownAt) {
        ClaimSnapshot resizing = claims.claimById(claimId);
        boolean subdivision = resizing != null && resizing.parentId() != null;
        // && binds before ||, so the bypass holds for an admin claim or for any player with the
        // admin-claims permission, even when the claim lookup returned null.
        boolean minimumsBypassed = resizing != null && resizing.adminClaim()
                || claims.hasPermission(player, "griefprevention.adminclaims");
        int minimumWidth = settings.tools().minimumWidth();
        // The bypass only skips the shaped-claim checks in the else branch; rectangular top-level
        // claims still face the width check below and the area check after it, whoever resizes
        // them.
        if (subdivision || !bounds.isShaped() || minimumsBypassed) {
            // Width is checked on both axes, so with a minimum of 5 a 4 by 20 rectangle fails as
            // too narrow and the message carries 5.
            if (!subdivision
                    && !bounds.isShaped()
                    && (bounds.xLength() < minimumWidth || bounds.zLength() < minimumWidth)) {
                visualization.visualizeInitializeBounds(player, level, bounds, shownAt);
                this.feedback.sendError(player, MessageKey.RESIZE_CLAIM_TOO_NARROW, String.valueOf(minimumWidth));
                return false;
            }
        } else {
            ShapedClaimSettings shaped = settings.tools().shaped();
            // The claim's current area is handed to resizeShortfall along with both minimums; an
            // unknown claim passes 0.
            int previousArea = resizing == null ? 0 : resizing.bounds().area();
            ShapedClaimSettings.Shortfall shortfall = shaped.resizeShortfall(
                    bounds.polygon(), minimumWidth, settings.tools().minimumArea(), previousArea);
            if (shortfall != null) {
                // The number shown comes from Shortfall.minimum(), so the shaped rules decide
                // which limit the player is told; any rule other than TOO_NARROW is reported as
                // insufficient area.
                if (shortfall.rule() == ShapedClaimSettings.Shortfall.Rule.TOO_NARROW) {
                    visualization.visualizeInitializeBounds(player, level, bounds, shownAt);
                    this.feedback.sendError(player, MessageKey.RESIZE_CLAIM_TOO_NARROW, String.valueOf(shortfall.minimum()));
                    return false;
                }
                visualization.visualizeInitializeBounds(player, level, bounds, shownAt);
                this.feedback.sendError(player, MessageKey.RESIZE_CLAIM_INSUFFICIENT_AREA, String.valueOf(shortfall.minimum()));
                return false;
            }
        }
        int minimumArea = settings.tools().minimumArea();
        // Subdivisions and shaped claims skip this check; shaped areas were already judged by
        // resizeShortfall unless the bypass applied.
        if (!subdivision
                && !bounds.isShaped()
                && bounds.area() < minimumArea) {
            visualization.visualizeInitializeBounds(player, level, bounds, shownAt);
            this.feedback.sendError(player, MessageKey.RESIZE_CLAIM_INSUFFICIENT_AREA, String.valueOf(minimumArea));
            return false;
        }
        try {
            FabricClaimRepository.UpdateClaimResult result = claims.updateClaimBounds(claimId, bounds, player);
            // A claim that is gone by update time is treated as finished: the preview is cleared
            // and true is returned with no message.
            if (result.isMissing()) {
                visualization.clear(player);
                return true;
            }
            // Checked before placement problems, so a resize that is both unaffordable and
            // misplaced reports only the missing blocks.
            if (result.hasInsufficientClaimBlocks()) {
                visualization.visualizeInitializeBounds(player, level, bounds, shownAt);
                this.feedback.sendError(player, MessageKey.RESIZE_NEED_MORE_BLOCKS,
                        String.valueOf(result.blocksNeeded()));
                return false;
            }

            FabricClaimRepository.PlacementProblem problem = result.placementProblem();
            if (problem != null) {
                ClaimSnapshot conflicting = result.overlappingClaim();
                // Draws the claim that caused the conflict when the repository names one,
                // otherwise the requested bounds, so the player sees what blocked the change.
                visualization.visualizeConflictBounds(player, level,
                        conflicting == null ? bounds : conflicting.bounds(), shownAt);
                this.feedback.sendError(player,
                        switch (problem) {
                            case OUTSIDE_PARENT -> MessageKey.RESIZE_FAIL_SUBDIVISION_EXCEEDS_PARENT;
                            case OVERLAPS_SIBLING -> MessageKey.RESIZE_FAIL_OVERLAP_SUBDIVISION;
                            case EXCLUDES_SUBDIVISION -> MessageKey.RESIZE_FAIL_SUBDIVISION;
                        });
                return false;
            }

            ClaimSnapshot updated = result.updatedClaim();
            // A null updated claim with no placement problem is read as an overlap with another
            // claim.
            if (updated == null) {
                ClaimSnapshot overlapping = result.overlappingClaim();
                visualization.visualizeConflictBounds(player, level,
                        overlapping == null ? bounds : overlapping.bounds(), shownAt);
                this.feedback.sendError(player, MessageKey.RESIZE_FAIL_OVERLAP);
                return false;
            }
            reportResized(player, level, updated, result.remainingBlocks(), shownAt);
            return true;
        } catch (IOException e) {
            player.sendSystemMessage(Component.literal("Could not save resized claim: " + e.getMessage()), true);
            return false;
        }
    }

    /**
     * Uses the balance returned with the update when present, otherwise reads it from the
     * repository. If that read fails, the success message is skipped but the updated claim is
     * still drawn, because the resize itself already succeeded.
     */
    private void reportResized(@NotNull ServerPlayer player, @NotNull ServerLevel level,
            @NotNull ClaimSnapshot updated, @Nullable Integer remaining, @NotNull BlockPos shownAt) {
        Integer balance = remaining;
        if (balance == null) {
            try {
                balance = claims.claimBlockBalance(player.getUUID()).remaining();
            } catch (IOException e) {
                player.sendSystemMessage(Component.literal("Could not read your claim blocks: " + e.getMessage()), true);
            }
        }
        if (balance != null) {
            feedback.send(player, FabricDenialFeedback.TextMode.SUCCESS,
                    MessageKey.CLAIM_RESIZE_SUCCESS, String.valueOf(balance));
        }
        visualization.visualizeClaim(player, level, updated, shownAt);
    }
}
