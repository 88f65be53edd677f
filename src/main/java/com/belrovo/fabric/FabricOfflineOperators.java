package com.belrovo.fabric;

import com.belrovo.claims.PermissionDefaults;

import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.NotNull;

/**
 * Resolves operator status for a player who may not be online. Online players are checked
 * directly; otherwise the server's {@code ops.json} is parsed.
 */
final class FabricOfflineOperators {

    private FabricOfflineOperators() {
    }

    static boolean isOperator(@NotNull MinecraftServer server, @NotNull UUID playerId) {
        class_3222 online = server.method_3760().method_14602(playerId);
        // An online player is checked in memory, so the file is read only for offline players.
        if (online != null) {
            return FabricClaimRepository.isOperator(online);
        }
        return PermissionDefaults.isListedOperator(server.method_3831(), playerId);
    }
}
