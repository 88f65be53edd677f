package com.belrovo.neoforge.mc1_21_10;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;

/**
 * Per-player claim tool modes. Players without an entry are in BASIC mode;
 * entries are dropped when the player disconnects.
 */
final class FabricClaimModes {
    /**
     * Claim tool modes. BASIC is the default and is never stored in the map.
     */
    enum Mode {
        BASIC,
        ADMIN,
        SHAPED,
        SUBDIVIDE,
        SUBDIVIDE_3D,
        RESTORE_NATURE,
        RESTORE_NATURE_AGGRESSIVE,
        RESTORE_NATURE_FILL;

        /** Whether this mode places subdivisions instead of top-level claims. */
        boolean subdivides() {
            return this == SUBDIVIDE || this == SUBDIVIDE_3D;
        }

        /** Whether this mode restores claimed terrain to nature. */
        boolean isRestoreNature() {
            return this == RESTORE_NATURE || this == RESTORE_NATURE_AGGRESSIVE || this == RESTORE_NATURE_FILL;
        }
    }

    /**
     * Holds only players in a non-BASIC mode. An absent entry means BASIC.
     */
    private final Map<UUID, Mode> modes = new ConcurrentHashMap<>();

    void register() {
        // Forgets the player's mode on disconnect, so they return in BASIC mode.
        ModPlatform.current().onPlayerDisconnect((player, server) -> modes.remove(player.getUUID()));
    }

    @NotNull Mode mode(@NotNull UUID playerId) {
        return modes.getOrDefault(playerId, Mode.BASIC);
    }

    /**
     * Whether the player's claims should be created as admin claims: the player
     * must be in ADMIN mode and still hold the admin claims permission.
     */
    boolean createsAdminClaims(@NotNull ServerPlayer player, @NotNull FabricClaimRepository claims) {
        // The permission is rechecked on every call. A player who loses it stops creating admin
        // claims even while still in ADMIN mode.
        return mode(player.getUUID()) == Mode.ADMIN
                && claims.hasPermission(player, "griefprevention.adminclaims");
    }

    /**
     * Setting BASIC removes the entry rather than storing it. This keeps the map to non-default
     * modes only.
     */
    void set(@NotNull UUID playerId, @NotNull Mode mode) {
        if (mode == Mode.BASIC) {
            modes.remove(playerId);
        } else {
            modes.put(playerId, mode);
        }
    }
}
