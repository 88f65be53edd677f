package com.belrovo.fabric;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Finds players by name or id: online players first, then the server's cache of known players. */
final class FabricPlayerLookup
{
    /** The server's cache of the names and ids of players who have joined. */
    static final String USER_CACHE_FILE = "usercache.json";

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
        final KnownPlayer known = find(server, id.toString());
        return known == null ? id.toString() : known.name();
    }

    /** The player with this name (any case) or id, online or in the server's cache, or null. */
    static @Nullable KnownPlayer find(final @NotNull MinecraftServer server, final @NotNull String nameOrId)
    {
        for (final class_3222 player : server.method_3760().method_14571())
        {
            if (player.method_5820().equalsIgnoreCase(nameOrId) || player.method_5667().toString().equalsIgnoreCase(nameOrId))
            {
                return new KnownPlayer(player.method_5667(), player.method_5820());
            }
        }
        final Path cache = server.method_3831().resolve(USER_CACHE_FILE);
        if (!Files.isRegularFile(cache))
        {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(cache, StandardCharsets.UTF_8))
        {
            for (final JsonElement element : JsonParser.parseReader(reader).getAsJsonArray())
            {
                final String name = element.getAsJsonObject().get("name").getAsString();
                final String id = element.getAsJsonObject().get("uuid").getAsString();
                if (name.equalsIgnoreCase(nameOrId) || id.equalsIgnoreCase(nameOrId))
                {
                    return new KnownPlayer(UUID.fromString(id), name);
                }
            }
        }
        catch (IOException | RuntimeException unreadable)
        {
            // An unreadable cache knows nobody, as a missing one does.
        }
        return null;
    }
}
