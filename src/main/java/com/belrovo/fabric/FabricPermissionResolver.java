package com.belrovo.fabric;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Where permission nodes are looked up: a permission mod, or nothing but operator status. */
interface FabricPermissionResolver {

    /** The node's explicit value for an online player, or {@code null} when there is no answer. */
    @Nullable Boolean permissionValue(@NotNull UUID playerId, @NotNull String permission);

    /** Resolves a node for a player who may be offline; this default makes no lookup at all. */
    default @NotNull CompletableFuture<Boolean> resolveOffline(
            @NotNull UUID playerId,
            @NotNull String permission,
            boolean operator) {
        return CompletableFuture.completedFuture(FabricPermissionDefaults.resolve(permission, node -> null, operator));
    }

    /** Names the resolver in the start-up log. */
    @NotNull String description();

    /** The resolver used without a permission mod: every node takes its default for the player's operator status. */
    final class OperatorLevel implements FabricPermissionResolver {
        @Override
        public @Nullable Boolean permissionValue(@NotNull UUID playerId, @NotNull String permission) {
            return null;
        }

        @Override
        public @NotNull String description() {
            return "operator level";
        }
    }
}
