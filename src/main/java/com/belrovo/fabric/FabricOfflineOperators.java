package com.belrovo.fabric;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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

/**
 * Resolves operator status for a player who may not be online. Online players are checked
 * directly; otherwise the server's {@code ops.json} is parsed.
 */
final class FabricOfflineOperators {

    static final String OPS_FILE = "ops.json";

    private static final int GAME_MASTER_LEVEL = 2;

    private FabricOfflineOperators() {
    }

    static boolean isOperator(@NotNull MinecraftServer server, @NotNull UUID playerId) {
        class_3222 online = server.method_3760().method_14602(playerId);
        // An online player is checked in memory, so the file is read only for offline players.
        if (online != null) {
            return FabricClaimRepository.isOperator(online);
        }
        return isListedOperator(server.method_3831().resolve(OPS_FILE), playerId);
    }

    static boolean isListedOperator(@NotNull Path opsFile, @NotNull UUID playerId) {
        if (!Files.isRegularFile(opsFile)) {
            return false;
        }
        try (Reader reader = Files.newBufferedReader(opsFile, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            if (!root.isJsonArray()) {
                return false;
            }
            for (JsonElement element : root.getAsJsonArray()) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject entry = element.getAsJsonObject();
                JsonElement id = entry.get("uuid");
                // Ids are matched as strings, ignoring case.
                if (id == null || !id.isJsonPrimitive() || !playerId.toString().equalsIgnoreCase(id.getAsString())) {
                    continue;
                }
                JsonElement level = entry.get("level");
                // The first matching entry decides. A missing or non-primitive level counts as
                // operator; otherwise level 1 gives false and 2 or 4 give true.
                return level == null || !level.isJsonPrimitive() || level.getAsInt() >= GAME_MASTER_LEVEL;
            }
            return false;
        } catch (IOException | RuntimeException unreadable) {
            return false;
        }
    }
}
