/*
 * Records boundary violations near a claim into one shared BoundaryViolationAlerts instance, then
 * at the end of every server tick sends each burst it reports as due to that burst's owner. record
 * drops an event when the claim has no effective owner, the server is missing, the owner is
 * offline, or the claim's ALERTS flag is explicitly false. register must be called once, both to
 * hook tick delivery and to make the alert state forget a player when they disconnect.
 */
package com.belrovo.fabric.mc26_1;

import com.belrovo.claims.ClaimFlag;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.protection.BoundaryViolationAlerts;

import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;

/**
 * Collapses bursts of boundary violations near a player's claim into one alert for the online owner.
 */
final class FabricClaimAlerts {
    private final FabricClaimRepository claims;
    private final FabricDenialFeedback feedback;
    private final BoundaryViolationAlerts alerts = new BoundaryViolationAlerts();

    FabricClaimAlerts(@NotNull FabricClaimRepository claims, @NotNull FabricDenialFeedback feedback) {
        this.claims = claims;
        this.feedback = feedback;
    }

    void register() {
        ServerTickEvents.END_SERVER_TICK.register(this::deliver);
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                alerts.forget(handler.getPlayer().getUUID()));
    }

    void record(@NotNull ServerLevel level, @NotNull ClaimSnapshot claim, @NotNull BlockPos at,
                @NotNull BoundaryViolationAlerts.Kind kind, @NotNull BoundaryViolationAlerts.Direction direction,
                int radius) {
        UUID ownerId = claims.effectiveOwnerId(claim);
        MinecraftServer server = level.getServer();
        // Alerts are only collected for an owner who is online when the violation happens.
        if (ownerId == null || server == null || server.getPlayerList().getPlayer(ownerId) == null) {
            return;
        }
        Long claimId = claim.id();
        // Boolean.FALSE.equals lets an unset (null) flag or a claim without an id still record;
        // only an explicit false turns alerts off.
        if (claimId != null && Boolean.FALSE.equals(claims.flag(claimId, ClaimFlag.ALERTS))) {
            return;
        }
        alerts.record(ownerId, claims.worldKey(level), at.getX(), at.getY(), at.getZ(), kind, direction,
                radius, System.currentTimeMillis());
    }

    private void deliver(@NotNull MinecraftServer server) {
        for (BoundaryViolationAlerts.Burst burst : alerts.due(System.currentTimeMillis())) {
            ServerPlayer owner = server.getPlayerList().getPlayer(burst.owner());
            // The owner may have left between record and delivery; in that case the due burst is
            // dropped without a message.
            if (owner != null) {
                feedback.send(owner, FabricDenialFeedback.TextMode.ERROR, burst.message(), burst.arguments());
            }
        }
    }
}
