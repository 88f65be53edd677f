/*
 * Counts boundary violations per online claim owner and sends the summaries that fall due once per
 * server tick. record filters out offline owners and claims with alerts turned off, then passes
 * the event to BoundaryViolationAlerts stamped with wall-clock time. deliver is hooked to the end
 * of every tick and asks for the bursts due at that same clock, sending each to its owner through
 * FabricDenialFeedback in error style. A disconnect makes it forget the owner.
 */
package com.belrovo.neoforge.mc26_1;

import com.belrovo.claims.ClaimFlag;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.protection.BoundaryViolationAlerts;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;

/**
 * Collects boundary violations per claim owner and delivers the due summaries at the end of each
 * server tick. The timing and the message work are {@link BoundaryViolationAlerts}; this only
 * supplies the clock and delivers the result.
 */
final class FabricClaimAlerts
{

    private final BoundaryViolationAlerts alerts = new BoundaryViolationAlerts();
    private final FabricClaimRepository claims;
    private final FabricDenialFeedback feedback;

    FabricClaimAlerts(@NotNull FabricClaimRepository claims, @NotNull FabricDenialFeedback feedback)
    {
        this.claims = claims;
        this.feedback = feedback;
    }

    void register()
    {
        ModPlatform platform = ModPlatform.current();
        platform.onEndServerTick(this::deliver);
        // Forgets the owner's pending counts when they disconnect.
        platform.onPlayerDisconnect((player, server) -> alerts.forget(player.getUUID()));
    }

    /**
     * Counts one violation for its owner, unless the owner is offline or the claim has alerts off.
     */
    void record(
            @NotNull ServerLevel level,
            @NotNull ClaimSnapshot claim,
            @NotNull BlockPos at,
            @NotNull BoundaryViolationAlerts.Kind kind,
            @NotNull BoundaryViolationAlerts.Direction direction,
            int radius)
    {
        UUID ownerId = claims.effectiveOwnerId(claim);
        MinecraftServer server = level.getServer();
        // Offline owners are skipped when a violation is recorded, so nothing is counted for them.
        if (ownerId == null || server == null || server.getPlayerList().getPlayer(ownerId) == null)
        {
            return;
        }
        Long claimId = claim.id();
        // Only an explicit false disables alerts; a claim without an id, or without the flag set,
        // is still recorded.
        if (claimId != null && Boolean.FALSE.equals(claims.flag(claimId, ClaimFlag.ALERTS)))
        {
            return;
        }
        // The same wall clock is used here and in deliver, so recorded times and due times line
        // up.
        alerts.record(ownerId,
                claims.worldKey(level),
                at.getX(), at.getY(), at.getZ(),
                kind,
                direction,
                radius,
                System.currentTimeMillis());
    }

    private void deliver(@NotNull MinecraftServer server)
    {
        for (BoundaryViolationAlerts.Burst burst : alerts.due(System.currentTimeMillis()))
        {
            ServerPlayer owner = server.getPlayerList().getPlayer(burst.owner());
            // Owners who went offline after a violation was recorded are skipped.
            if (owner != null)
            {
                feedback.send(owner, FabricDenialFeedback.TextMode.ERROR,
                        burst.message(), burst.arguments());
            }
        }
    }

}
