/*
 * Turns claim boundary violations into delayed alerts for the claim's owner. record filters out
 * owners who are offline or have turned alerts off, then adds the event to a
 * BoundaryViolationAlerts ledger stamped with wall-clock milliseconds. Once per server tick,
 * deliver asks the ledger for alerts that are now due and sends each one as error feedback. A
 * disconnect makes the ledger forget that owner's pending entries.
 */
package com.belrovo.neoforge.mc1_21_10;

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
 * Boundary violation alerts for claim owners. Violations are recorded in a
 * {@link BoundaryViolationAlerts} ledger and due alerts are delivered at the end of each server tick.
 */
final class FabricClaimAlerts {

    /**
     * The ledger is owned here, and nothing outside this class reads or writes it directly.
     */
    private final BoundaryViolationAlerts alerts = new BoundaryViolationAlerts();
    private final FabricClaimRepository claims;
    private final FabricDenialFeedback feedback;

    FabricClaimAlerts(@NotNull FabricClaimRepository claims, @NotNull FabricDenialFeedback feedback) {
        this.claims = claims;
        this.feedback = feedback;
    }

    void register() {
        ModPlatform platform = ModPlatform.current();
        platform.onEndServerTick(this::deliver);
        // Pending alerts are dropped on logout, so nothing queued is delivered at a later login.
        platform.onPlayerDisconnect((player, server) -> alerts.forget(player.getUUID()));
    }

    /** Records a violation for the claim's owner, only if the owner is online and the claim's alerts flag is not off. */
    void record(
            @NotNull ServerLevel level,
            @NotNull ClaimSnapshot claim,
            @NotNull BlockPos at,
            @NotNull BoundaryViolationAlerts.Kind kind,
            @NotNull BoundaryViolationAlerts.Direction direction,
            int radius
    ) {
        UUID ownerId = claims.effectiveOwnerId(claim);
        var server = level.getServer();
        // Events are only recorded while the owner is online, since delivery needs a connected
        // player.
        if (ownerId == null || server == null || server.getPlayerList().getPlayer(ownerId) == null) {
            return;
        }
        var claimId = claim.id();
        // Only an explicit false turns alerts off. An unset (null) flag leaves them on.
        if (claimId != null && Boolean.FALSE.equals(claims.flag(claimId, ClaimFlag.ALERTS))) {
            return;
        }
        alerts.record(ownerId, claims.worldKey(level), at.getX(), at.getY(), at.getZ(), kind, direction, radius,
            System.currentTimeMillis());
    }

    private void deliver(@NotNull MinecraftServer server) {
        // The ledger groups events into bursts and decides when each is due. This class only sends
        // what it returns.
        for (var burst : alerts.due(System.currentTimeMillis())) {
            ServerPlayer owner = server.getPlayerList().getPlayer(burst.owner());
            // The owner may have gone offline since recording, in which case the burst is skipped.
            if (owner != null) {
                feedback.send(owner, FabricDenialFeedback.TextMode.ERROR, burst.message(), burst.arguments());
            }
        }
    }
}
