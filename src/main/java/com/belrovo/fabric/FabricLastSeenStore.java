package com.belrovo.fabric;

import com.belrovo.persistence.ClaimDataSchema;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * When each player was last seen: recorded on join and on leave, kept in {@code lastseen.json} in
 * the world's data folder, read on server start and written on each change.
 */
final class FabricLastSeenStore
{
    private static final String FILE = "lastseen.json";

    private final Map<UUID, Long> seen = new ConcurrentHashMap<>();
    private final Logger logger;
    private volatile @Nullable Path file;

    FabricLastSeenStore(final @NotNull Logger logger)
    {
        this.logger = logger;
    }

    void register()
    {
        final ModPlatform platform = ModPlatform.current();
        platform.onServerStarted(this::load);
        platform.onPlayerJoin((player, server) -> record(player));
        platform.onPlayerDisconnect((player, server) -> record(player));
    }

    /** The time the player was last seen, in epoch milliseconds, or null when never recorded. */
    @Nullable Long lastSeen(final @NotNull UUID playerId)
    {
        return seen.get(playerId);
    }

    private void load(final @NotNull MinecraftServer server)
    {
        final Path path = server.method_27050(class_5218.field_24188).resolve(ModPlatform.MOD_ID).resolve(FILE);
        file = path;
        seen.clear();
        if (!Files.isRegularFile(path))
        {
            return;
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8))
        {
            final JsonObject players = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("players");
            players.entrySet().forEach(entry -> seen.put(UUID.fromString(entry.getKey()), entry.getValue().getAsLong()));
        }
        catch (IOException | RuntimeException unreadable)
        {
            logger.warn("Could not read {}; last-seen times start empty.", path, unreadable);
        }
    }

    private void record(final @NotNull class_3222 player)
    {
        seen.put(player.method_5667(), System.currentTimeMillis());
        final Path path = file;
        if (path == null)
        {
            return;
        }
        final JsonObject root = new JsonObject();
        root.addProperty("schemaVersion", ClaimDataSchema.CURRENT_VERSION);
        final JsonObject players = new JsonObject();
        seen.forEach((id, time) -> players.addProperty(id.toString(), time));
        root.add("players", players);
        try
        {
            Files.createDirectories(path.getParent());
            final Path temporary = path.resolveSibling(FILE + ".tmp");
            Files.writeString(temporary, root.toString(), StandardCharsets.UTF_8);
            Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        }
        catch (IOException failure)
        {
            logger.warn("Could not save {}.", path, failure);
        }
    }
}
