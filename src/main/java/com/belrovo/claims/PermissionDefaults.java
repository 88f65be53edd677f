package com.belrovo.claims;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Who holds a permission node when nothing says otherwise: operators hold every node, and players
 * only the everyday ones. Every loader falls back on it.
 */
public final class PermissionDefaults {
    /** Nodes that every player holds unless a permission mod says otherwise. */
    private static final Set<String> EVERYONE = Set.of(
            "griefprevention.trapped",
            "griefprevention.buysellclaimblocks",
            "griefprevention.checkclaimexpiry",
            "griefprevention.scrollresize",
            "griefprevention.managetrust",
            "griefprevention.permissiontrust");

    /** The server's list of operators, in its folder. */
    private static final String OPS_FILE = "ops.json";

    /** The operator level the game's admin commands ask for. */
    private static final int GAME_MASTER_LEVEL = 2;

    private PermissionDefaults() {
    }

    /** Whether a player holds the node by default. */
    public static boolean holds(@NotNull String node, boolean operator) {
        return operator || EVERYONE.contains(node);
    }

    /**
     * Whether the server folder's ops.json lists the player as an operator, for a player who may not
     * be online. A missing or unreadable file lists nobody.
     */
    public static boolean isListedOperator(@NotNull Path serverDir, @NotNull UUID playerId) {
        Path opsFile = serverDir.resolve(OPS_FILE);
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
