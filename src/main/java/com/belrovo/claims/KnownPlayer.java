package com.belrovo.claims;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A player known to the server: online, or in the server's cache of players who have joined. */
public record KnownPlayer(@NotNull UUID id, @NotNull String name) {
    /** The server's cache of the names and ids of players who have joined. */
    private static final String USER_CACHE_FILE = "usercache.json";

    /** The player with this name (any case) or id among the online players, else in the server folder's cache, or null. */
    public static @Nullable KnownPlayer find(@NotNull List<KnownPlayer> online, @NotNull Path serverDir,
            @NotNull String nameOrId) {
        for (KnownPlayer player : online) {
            if (player.name().equalsIgnoreCase(nameOrId) || player.id().toString().equalsIgnoreCase(nameOrId)) {
                return player;
            }
        }
        Path cache = serverDir.resolve(USER_CACHE_FILE);
        if (!Files.isRegularFile(cache)) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(cache, StandardCharsets.UTF_8)) {
            for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
                String name = element.getAsJsonObject().get("name").getAsString();
                String id = element.getAsJsonObject().get("uuid").getAsString();
                if (name.equalsIgnoreCase(nameOrId) || id.equalsIgnoreCase(nameOrId)) {
                    return new KnownPlayer(UUID.fromString(id), name);
                }
            }
        } catch (IOException | RuntimeException unreadable) {
            // An unreadable cache knows nobody, as a missing one does.
        }
        return null;
    }

    /** The player's name, or the id as text when the server never knew the player. */
    public static @NotNull String name(@NotNull List<KnownPlayer> online, @NotNull Path serverDir, @NotNull UUID id) {
        KnownPlayer known = find(online, serverDir, id.toString());
        return known == null ? id.toString() : known.name();
    }
}
