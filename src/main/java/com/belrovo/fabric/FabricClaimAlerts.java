/*
 * Feeds boundary violations into a shared BoundaryViolationAlerts aggregator and, at the end of
 * every server tick, sends each due burst to its claim owner as error feedback. record drops a
 * violation when the owner is offline, no server is available, or the claim's ALERTS flag is
 * explicitly false. deliver skips owners who have gone offline since. On disconnect, the
 * aggregator forgets that player's pending alerts. Both recording and delivery use wall-clock
 * milliseconds, so their times are on the same scale.
 */
package com.belrovo.fabric;

import com.belrovo.claims.ClaimFlag;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.protection.BoundaryViolationAlerts;

import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.NotNull;

/**
 * Owner-facing delivery of boundary-violation alerts. The shared engine owns the aggregation; this
 * class owns the clock and the delivery.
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
        ServerTickEvents.END_SERVER_TICK.register(this::deliver);
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                alerts.forget(handler.method_32311().method_5667()));
    }

    /** Records one boundary violation. The caller decides which violation kinds count. */
    void record(@NotNull class_3218 level, @NotNull ClaimSnapshot claim, @NotNull class_2338 at,
            @NotNull BoundaryViolationAlerts.Kind kind,
            @NotNull BoundaryViolationAlerts.Direction direction, int radius) {
        // Alerts go to the effective owner, and only while that owner is online.
        UUID ownerId = claims.effectiveOwnerId(claim);
        MinecraftServer server = level.method_8503();
        if (ownerId == null || server == null || server.method_3760().method_14602(ownerId) == null) return;
        Long claimId = claim.id();
        // Only an explicit FALSE turns alerts off; a claim without an id, or with the flag unset,
        // still records.
        if (claimId != null && Boolean.FALSE.equals(claims.flag(claimId, ClaimFlag.ALERTS))) return;
        alerts.record(ownerId, claims.worldKey(level), at.method_10263(), at.method_10264(), at.method_10260(),
                kind, direction, radius, System.currentTimeMillis());
    }

    private void deliver(@NotNull MinecraftServer server) {
        // Polled every tick; due decides which aggregated bursts are ready, and only online owners
        // receive them.
        for (BoundaryViolationAlerts.Burst burst : alerts.due(System.currentTimeMillis())) {
            class_3222 owner = server.method_3760().method_14602(burst.owner());
            if (owner != null) {
                feedback.send(owner, FabricDenialFeedback.TextMode.ERROR,
                        burst.message(), burst.arguments());
            }
        }
    }
}
