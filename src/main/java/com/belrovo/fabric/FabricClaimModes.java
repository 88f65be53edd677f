/*
 * Tracks a per-player interaction mode in a concurrent map keyed by player UUID. BASIC is
 * represented by the absence of an entry rather than a stored value. register hooks a disconnect
 * handler that drops the player's entry, so a mode lasts only while the player is connected, and
 * that cleanup depends on register having been called.
 */
package com.belrovo.fabric;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

import org.jetbrains.annotations.NotNull;

/** In-memory interaction modes selected by online players. */
final class FabricClaimModes
{
    /** Supported player modes. */
    enum Mode
    {
        BASIC,
        ADMIN,
        SHAPED,
        SUBDIVIDE,
        SUBDIVIDE_3D,
        RESTORE_NATURE,
        RESTORE_NATURE_AGGRESSIVE,
        RESTORE_NATURE_FILL;

        /** Whether this mode creates subdivisions. */
        boolean subdivides()
        {
            return this == SUBDIVIDE || this == SUBDIVIDE_3D;
        }

        /** Whether this mode is any Fabric restore-nature selection mode. */
        boolean isRestoreNature()
        {
            return this == RESTORE_NATURE || this == RESTORE_NATURE_AGGRESSIVE || this == RESTORE_NATURE_FILL;
        }
    }

    /**
     * Holds only non-BASIC modes: set removes the entry when given BASIC, and mode() falls back to
     * BASIC for players with no entry.
     */
    private final Map<UUID, Mode> modes = new ConcurrentHashMap<>();

    /** Registers disconnect cleanup. */
    void register()
    {
        ModPlatform.current().onPlayerDisconnect((player, server) -> modes.remove(player.method_5667()));
    }

    /** Returns the player's mode. */
    @NotNull Mode mode(final @NotNull UUID playerId)
    {
        return modes.getOrDefault(playerId, Mode.BASIC);
    }

    /** Whether a player may create admin claims. */
    boolean createsAdminClaims(final @NotNull class_3222 player, final @NotNull FabricClaimRepository claims)
    {
        // Both the ADMIN mode and the adminclaims permission are required. A player in ADMIN mode
        // without the permission creates ordinary claims.
        return mode(player.method_5667()) == Mode.ADMIN && claims.hasPermission(player, "griefprevention.adminclaims");
    }

    /** Changes a player's mode. */
    void set(final @NotNull UUID playerId, final @NotNull Mode mode)
    {
        if (mode == Mode.BASIC)
        {
            this.modes.remove(playerId);
        }
        else
        {
            this.modes.put(playerId, mode);
        }
    }
}
