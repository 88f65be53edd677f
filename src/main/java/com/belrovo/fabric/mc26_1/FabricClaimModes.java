/*
 * Keeps each player's current claiming mode in a thread-safe map, where BASIC is never stored: set
 * removes the entry for BASIC, and mode returns BASIC for any missing entry. register must be
 * called so that a player's mode is dropped on disconnect and does not carry into the next login.
 */
package com.belrovo.fabric.mc26_1;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;

final class FabricClaimModes
{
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

        boolean subdivides()
        {
            return this == SUBDIVIDE || this == SUBDIVIDE_3D;
        }

        boolean isRestoreNature()
        {
            return this == RESTORE_NATURE || this == RESTORE_NATURE_AGGRESSIVE || this == RESTORE_NATURE_FILL;
        }
    }

    private final Map<UUID, Mode> modes = new ConcurrentHashMap<>();

    void register()
    {
        ModPlatform.current().onPlayerDisconnect((player, server) -> modes.remove(player.getUUID()));
    }

    @NotNull Mode mode(@NotNull final UUID playerId)
    {
        return modes.getOrDefault(playerId, Mode.BASIC);
    }

    boolean createsAdminClaims(@NotNull final ServerPlayer player, @NotNull final FabricClaimRepository claims)
    {
        // Both the ADMIN mode and the permission node are required, so this returns false without
        // the permission even while the player is in ADMIN mode.
        return mode(player.getUUID()) == Mode.ADMIN && claims.hasPermission(player, "griefprevention.adminclaims");
    }

    void set(@NotNull final UUID playerId, @NotNull final Mode mode)
    {
        if (mode == Mode.BASIC)
        {
            modes.remove(playerId);
        }
        else
        {
            modes.put(playerId, mode);
        }
    }
}
