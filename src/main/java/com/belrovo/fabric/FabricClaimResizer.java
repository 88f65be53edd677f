/*
 * Checks a requested new claim shape against configured minimums, passes it to the repository for
 * saving, and turns each outcome into a fake-block outline plus a message to the player. resize is
 * the entry point. Its size checks run before updateClaimBounds, so rejected shapes never reach
 * storage, and reportResized runs only after a successful update. The settings are read through
 * settings.tools() on each call rather than cached, so the current minimums apply to every resize.
 */
package com.belrovo.fabric;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.claims.ShapedClaimSettings;
import com.belrovo.messages.MessageKey;

import java.io.IOException;

import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Applies claim resizing and reports the player's resulting balance and shown claim. */
final class FabricClaimResizer
{
    private final FabricClaimRepository claims;
    private final FabricFakeBlockVisualization visualization;
    private final FabricDenialFeedback feedback;
    private final FabricSettings settings;

    /**
     * Constructs a resizer.
     *
     * @param claims the Fabric claim repository
     * @param visualization the client-side visualization manager
     * @param feedback denial feedback
     * @param settings live settings for per-claim minimum enforcement
     */
    FabricClaimResizer(final @NotNull FabricClaimRepository claims,
        final @NotNull FabricFakeBlockVisualization visualization,
        final @NotNull FabricDenialFeedback feedback,
        final @NotNull FabricSettings settings)
    {
        this.claims = claims;
        this.visualization = visualization;
        this.feedback = feedback;
        this.settings = settings;
    }

    /**
     * Resizes {@code claimId} to {@code bounds} for {@code player}.
     *
     * <p>Shape and minimum-size preflight failures stop before the backend is called, while a backend
     * conflict or insufficient-balance result visualizes the relevant bounds. A missing source claim clears
     * visualization because there is no balance or shown claim to report.
     *
     * @param shownAt the viewer's current block position used for distance culling
     * @return {@code true} when the resize was persisted or the claim no longer exists
     */
    boolean resize(final @NotNull class_3222 player, final @NotNull class_3218 level,
        final long claimId, final @NotNull ClaimBounds bounds, final @NotNull class_2338 shownAt)
    {
        final ClaimSnapshot resizing = claims.claimById(claimId);
        // A claim with a parentId is a subdivision and skips every width and area minimum below. A
        // missing claim is treated as top-level.
        final boolean subdivision = resizing != null && resizing.parentId() != null;
        // Admin claims, and players holding the adminclaims permission, skip only the shaped-claim
        // minimums. The rectangular width and area checks below still apply to them.
        final boolean minimumsBypassed = (resizing != null && resizing.adminClaim())
            || claims.hasPermission(player, "griefprevention.adminclaims");
        final int minimumWidth = settings.tools().minimumWidth();
        if (!subdivision && bounds.isShaped() && !minimumsBypassed)
        {
            // Shaped claims are checked against the width and area minimums, taking the previous area into account.
            final ShapedClaimSettings shaped = settings.tools().shaped();
            // When the claim is missing, 0 is passed, so the shortfall check sees no previous
            // area.
            final int previousArea = resizing == null ? 0 : resizing.bounds().area();
            final ShapedClaimSettings.Shortfall shortfall = shaped.resizeShortfall(bounds.polygon(),
                minimumWidth, settings.tools().minimumArea(), previousArea);
            if (shortfall != null)
            {
                // Both kinds of shortfall show the requested bounds and report the rule's minimum;
                // only the message key differs.
                if (shortfall.rule() == ShapedClaimSettings.Shortfall.Rule.TOO_NARROW)
                {
                    visualization.visualizeInitializeBounds(player, level, bounds, shownAt);
                    this.feedback.sendError(player, MessageKey.RESIZE_CLAIM_TOO_NARROW,
                        String.valueOf(shortfall.minimum()));
                    return false;
                }
                visualization.visualizeInitializeBounds(player, level, bounds, shownAt);
                this.feedback.sendError(player, MessageKey.RESIZE_CLAIM_INSUFFICIENT_AREA,
                    String.valueOf(shortfall.minimum()));
                return false;
            }
        }
        else if (!subdivision && !bounds.isShaped()
            && (bounds.xLength() < minimumWidth || bounds.zLength() < minimumWidth))
        {
            // Rectangular bounds fail if either side is shorter than the minimum width. For
            // example, with a minimum of 5, a 4-by-20 claim is rejected even though its area is
            // 80.
            visualization.visualizeInitializeBounds(player, level, bounds, shownAt);
            this.feedback.sendError(player, MessageKey.RESIZE_CLAIM_TOO_NARROW,
                String.valueOf(minimumWidth));
            return false;
        }
        final int minimumArea = settings.tools().minimumArea();
        // This area check applies to rectangles only and runs after the width check. For example,
        // a minimum area of 100 rejects a 5-by-19 claim, whose area is 95.
        if (!subdivision && !bounds.isShaped() && bounds.area() < minimumArea)
        {
            visualization.visualizeInitializeBounds(player, level, bounds, shownAt);
            this.feedback.sendError(player, MessageKey.RESIZE_CLAIM_INSUFFICIENT_AREA,
                String.valueOf(minimumArea));
            return false;
        }
        try
        {
            final FabricClaimRepository.UpdateClaimResult result =
                this.claims.updateClaimBounds(claimId, bounds, player);
            if (result.isMissing())
            {
                // A claim that no longer exists at update time is reported as success with the
                // outline cleared, since there is nothing left to show.
                visualization.clear(player);
                return true;
            }
            if (result.hasInsufficientClaimBlocks())
            {
                // The shortfall in claim blocks comes from the repository, and the requested
                // bounds are outlined next to the error.
                visualization.visualizeInitializeBounds(player, level, bounds, shownAt);
                this.feedback.sendError(player, MessageKey.RESIZE_NEED_MORE_BLOCKS,
                    String.valueOf(result.blocksNeeded()));
                return false;
            }
            final FabricClaimRepository.PlacementProblem problem = result.placementProblem();
            if (problem != null)
            {
                final ClaimSnapshot conflicting = result.overlappingClaim();
                // The outline shows the conflicting claim's bounds when the repository names one,
                // and the requested bounds otherwise.
                visualization.visualizeConflictBounds(player, level,
                    conflicting == null ? bounds : conflicting.bounds(), shownAt);
                // The switch expression must cover every PlacementProblem constant, so adding a
                // constant stops compilation until it is mapped to a message here.
                this.feedback.sendError(player, switch (problem)
                {
                    case OUTSIDE_PARENT -> MessageKey.RESIZE_FAIL_SUBDIVISION_EXCEEDS_PARENT;
                    case OVERLAPS_SIBLING -> MessageKey.RESIZE_FAIL_OVERLAP_SUBDIVISION;
                    case EXCLUDES_SUBDIVISION -> MessageKey.RESIZE_FAIL_SUBDIVISION;
                });
                return false;
            }
            final ClaimSnapshot updated = result.updatedClaim();
            if (updated == null)
            {
                // A null updated claim with no placement problem is reported as a plain overlap
                // with another claim.
                final ClaimSnapshot overlapping = result.overlappingClaim();
                visualization.visualizeConflictBounds(player, level,
                    overlapping == null ? bounds : overlapping.bounds(), shownAt);
                this.feedback.sendError(player, MessageKey.RESIZE_FAIL_OVERLAP);
                return false;
            }
            this.reportResized(player, level, updated, result.remainingBlocks(), shownAt);
            return true;
        }
        catch (final IOException e)
        {
            // A storage failure is sent to the player with the exception text, and the resize
            // counts as failed.
            player.method_43502(class_2561.method_43470(
                "Could not save resized claim: " + e.getMessage()), true);
            return false;
        }
    }

    /**
     * Reports the remaining claim block balance after a persisted resize and shows the resized claim.
     */
    private void reportResized(final @NotNull class_3222 player, final @NotNull class_3218 level,
        final @NotNull ClaimSnapshot updated, @Nullable Integer remaining, final @NotNull class_2338 shownAt)
    {
        // The repository may leave out the remaining balance. In that case it is read separately,
        // and a failed read leaves it null.
        if (remaining == null)
        {
            try
            {
                remaining = this.claims.claimBlockBalance(player.method_5667()).remaining();
            }
            catch (final IOException e)
            {
                player.method_43502(class_2561.method_43470(
                    "Could not read your claim blocks: " + e.getMessage()), true);
            }
        }
        // The success message is skipped when no balance could be obtained, but the resized claim
        // is still outlined either way.
        if (remaining != null)
        {
            this.feedback.send(player, FabricDenialFeedback.TextMode.SUCCESS,
                MessageKey.CLAIM_RESIZE_SUCCESS, String.valueOf(remaining));
        }
        this.visualization.visualizeClaim(player, level, updated, shownAt);
    }
}
