package com.belrovo.neoforge.mc1_21_11;

import com.belrovo.claims.KnownPlayer;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Names players, and finds them by name or id: online players first, then the server's cache of known players. */
final class FabricPlayerLookup {
    private FabricPlayerLookup() {
    }

    static @NotNull String nameOf(@NotNull ServerPlayer player) {
        return player.getScoreboardName();
    }

    /** The player's name, or the id as text when the server never knew the player. */
    static @NotNull String name(@NotNull MinecraftServer server, @NotNull UUID id) {
        return KnownPlayer.name(online(server), server.getServerDirectory(), id);
    }

    /** The player with this name (any case) or id, online or in the server's cache, or null. */
    static @Nullable KnownPlayer find(@NotNull MinecraftServer server, @NotNull String nameOrId) {
        return KnownPlayer.find(online(server), server.getServerDirectory(), nameOrId);
    }

    private static @NotNull List<KnownPlayer> online(@NotNull MinecraftServer server) {
        return server.getPlayerList().getPlayers().stream()
                .map(player -> new KnownPlayer(player.getUUID(), player.getScoreboardName())).toList();
    }
}
