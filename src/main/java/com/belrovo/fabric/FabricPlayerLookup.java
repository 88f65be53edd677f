package com.belrovo.fabric;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Finds players by name or id: online players first, then the server's cache of known players. */
final class FabricPlayerLookup
{
    /** A player known to the server. */
    record KnownPlayer(@NotNull UUID id, @NotNull String name)
    {
    }

    private FabricPlayerLookup()
    {
    }

    static @NotNull String nameOf(final @NotNull class_3222 player)
    {
        return player.method_5820();
    }

    /** The player's name, or the id as text when the server never knew the player. */
    static @NotNull String name(final @NotNull MinecraftServer server, final @NotNull UUID id)
    {
        return com.belrovo.claims.KnownPlayer.name(online(server), server.method_3831(), id);
    }

    /** The player with this name (any case) or id, online or in the server's cache, or null. */
    static @Nullable KnownPlayer find(final @NotNull MinecraftServer server, final @NotNull String nameOrId)
    {
        final com.belrovo.claims.KnownPlayer known = known(server, nameOrId);
        return known == null ? null : new KnownPlayer(known.id(), known.name());
    }

    /** As {@link #find}, as the shared commands take it. */
    static @Nullable com.belrovo.claims.KnownPlayer known(final @NotNull MinecraftServer server,
        final @NotNull String nameOrId)
    {
        return com.belrovo.claims.KnownPlayer.find(online(server), server.method_3831(), nameOrId);
    }

    private static @NotNull List<com.belrovo.claims.KnownPlayer> online(final @NotNull MinecraftServer server)
    {
        return server.method_3760().method_14571().stream()
            .map(player -> new com.belrovo.claims.KnownPlayer(player.method_5667(), player.method_5820())).toList();
    }
}
