package com.belrovo.claims;

import com.belrovo.persistence.ClaimDataSchema;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * When each player was last seen: each loader records its players on join and on leave. The times
 * are kept in {@code lastseen.json} in the world's data folder, read on server start and written on
 * each change.
 */
public final class LastSeenStore {
    private static final String FILE = "lastseen.json";

    private final Map<UUID, Long> seen = new ConcurrentHashMap<>();
    private final Logger logger;
    private volatile @Nullable Path file;

    public LastSeenStore(@NotNull Logger logger) {
        this.logger = logger;
    }

    /** Reads the times kept in a world's data folder; a missing or unreadable file starts them empty. */
    public void load(@NotNull Path folder) {
        Path path = folder.resolve(FILE);
        file = path;
        seen.clear();
        try {
            JsonObject root = ClaimStore.read(path);
            if (root != null) {
                root.getAsJsonObject("players").entrySet()
                        .forEach(entry -> seen.put(UUID.fromString(entry.getKey()), entry.getValue().getAsLong()));
            }
        } catch (IOException | RuntimeException unreadable) {
            logger.warn("Could not read {}; last-seen times start empty.", path, unreadable);
        }
    }

    /** The time the player was last seen, in epoch milliseconds, or null when never recorded. */
    public @Nullable Long lastSeen(@NotNull UUID playerId) {
        return seen.get(playerId);
    }

    /** Records the player as seen now; the times are written once a world's folder is loaded. */
    public void record(@NotNull UUID playerId) {
        seen.put(playerId, System.currentTimeMillis());
        Path path = file;
        if (path == null) {
            return;
        }
        JsonObject players = new JsonObject();
        seen.forEach((id, time) -> players.addProperty(id.toString(), time));
        JsonObject root = new JsonObject();
        root.addProperty("schemaVersion", ClaimDataSchema.CURRENT_VERSION);
        root.add("players", players);
        try {
            ClaimStore.write(path, root);
        } catch (IOException failure) {
            logger.warn("Could not save {}.", path, failure);
        }
    }
}
