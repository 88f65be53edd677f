/*
 * Links the shared alert engine to the server. record checks whether the owner is online and
 * whether the claim's ALERTS flag allows alerts, then stores the violation with the wall-clock
 * time. deliver runs at the end of every tick and sends each burst that is due as error text
 * through FabricDenialFeedback. register must be called for delivery and the disconnect cleanup to
 * happen.
 */
package com.belrovo.neoforge.mc1_21_11;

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
 * The Fabric half of the shared boundary alert engine ({@link
 * BoundaryViolationAlerts}): it records violations for online claim owners and delivers the due
 * bursts to them at the end of each server tick.
 */
final class FabricClaimAlerts {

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
        // When the owner disconnects, their pending alerts are forgotten, so nothing queued is
        // sent after they return.
        platform.onPlayerDisconnect((player, server) -> alerts.forget(player.getUUID()));
    }

    /**
     * Records a violation against the claim's owner, but only if the owner is online and alerts are
     * not disabled for the claim.
     */
    void record(@NotNull ServerLevel level, @NotNull ClaimSnapshot claim, @NotNull BlockPos at,
            @NotNull BoundaryViolationAlerts.Kind kind, @NotNull BoundaryViolationAlerts.Direction direction,
            int radius) {
        UUID ownerId = claims.effectiveOwnerId(claim);
        MinecraftServer server = level.getServer();
        // Violations against an owner who is offline are dropped, not queued.
        if (ownerId == null || server == null || server.getPlayerList().getPlayer(ownerId) == null) {
            return;
        }
        Long claimId = claim.id();
        // Only an explicit FALSE disables alerts; a null flag, or a claim without an id, still
        // alerts.
        if (claimId != null && Boolean.FALSE.equals(claims.flag(claimId, ClaimFlag.ALERTS))) {
            return;
        }
        alerts.record(ownerId, claims.worldKey(level),
                at.getX(), at.getY(), at.getZ(), kind, direction, radius, System.currentTimeMillis());
    }

    /** Sends each due burst to its owner if they are online. */
    private void deliver(@NotNull MinecraftServer server) {
        // Burst time uses the same wall clock as record. An owner who left before the burst came
        // due is skipped, and that burst is lost.
        for (BoundaryViolationAlerts.Burst burst : alerts.due(System.currentTimeMillis())) {
            ServerPlayer owner = server.getPlayerList().getPlayer(burst.owner());
            if (owner != null) {
                feedback.send(owner, FabricDenialFeedback.TextMode.ERROR,
                        burst.message(), burst.arguments());
            }
        }
    }
}
