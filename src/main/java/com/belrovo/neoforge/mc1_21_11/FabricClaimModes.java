/*
 * Keeps each player's current claim-tool mode in memory, treating a missing entry as BASIC so only
 * non-basic choices are stored. register hooks player disconnect so a mode resets when the player
 * leaves, and set removes the entry when BASIC is chosen. The concurrent map lets these updates
 * and reads happen from different threads.
 */
package com.belrovo.neoforge.mc1_21_11;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;

final class FabricClaimModes {

    enum Mode {
        BASIC,
        ADMIN,
        SHAPED,
        SUBDIVIDE,
        SUBDIVIDE_3D,
        RESTORE_NATURE,
        RESTORE_NATURE_AGGRESSIVE,
        RESTORE_NATURE_FILL;

        boolean subdivides() {
            return this == SUBDIVIDE || this == SUBDIVIDE_3D;
        }

        boolean isRestoreNature() {
            return this == RESTORE_NATURE
                    || this == RESTORE_NATURE_AGGRESSIVE
                    || this == RESTORE_NATURE_FILL;
        }
    }

    private final Map<UUID, Mode> modes = new ConcurrentHashMap<>();

    void register() {
        ModPlatform.current().onPlayerDisconnect(
                (player, server) -> modes.remove(player.getUUID()));
    }

    @NotNull Mode mode(@NotNull UUID playerId) {
        return modes.getOrDefault(playerId, Mode.BASIC);
    }

    /**
     * Needs both ADMIN mode and the admin-claims permission, so a player left in ADMIN mode after
     * losing the permission creates ordinary claims.
     */
    boolean createsAdminClaims(@NotNull ServerPlayer player, @NotNull FabricClaimRepository claims) {
        return mode(player.getUUID()) == Mode.ADMIN
                && claims.hasPermission(player, "griefprevention.adminclaims");
    }

    void set(@NotNull UUID playerId, @NotNull Mode mode) {
        if (mode == Mode.BASIC) modes.remove(playerId);
        else modes.put(playerId, mode);
    }
}
