/*
 * Answers permission checks from LuckPerms cached permission data. permissionValue reads only
 * users LuckPerms already holds in memory. resolveOffline loads the user when needed and passes
 * each node check through FabricPermissionDefaults with the operator flag.
 */
package com.belrovo.fabric;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.util.Tristate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves permissions through the LuckPerms API, falling back when LuckPerms
 * is not loaded.
 */
final class LuckPermsPermissionResolver implements FabricPermissionResolver {

    @Override
    public @Nullable Boolean permissionValue(@NotNull UUID playerId, @NotNull String permission) {
        try {
            // LuckPermsProvider.get throws IllegalStateException when LuckPerms is not loaded, so
            // the catch below turns that case into no answer (null).
            LuckPerms luckPerms = LuckPermsProvider.get();
            User user = luckPerms.getUserManager().getUser(playerId);
            if (user == null) return null;

            Tristate value = user.getCachedData().getPermissionData().checkPermission(permission);
            return value == Tristate.UNDEFINED ? null : value.asBoolean();
        } catch (IllegalStateException ignored) {
            return null;
        }
    }

    @Override
    public @NotNull CompletableFuture<Boolean> resolveOffline(
            @NotNull UUID playerId,
            @NotNull String permission,
            boolean operator) {
        final UserManager users;
        try {
            users = LuckPermsProvider.get().getUserManager();
        } catch (IllegalStateException ignored) {
            // Without LuckPerms, the interface's default offline resolution decides instead.
            return FabricPermissionResolver.super.resolveOffline(playerId, permission, operator);
        }

        User loaded = users.getUser(playerId);
        if (loaded != null) {
            return CompletableFuture.completedFuture(resolve(loaded, permission, operator));
        }

        // Only a user loaded here is cleaned up, inside finally so it runs even if resolve throws;
        // an already loaded user from above is left alone.
        return users.loadUser(playerId).thenApply(user -> {
            try {
                return resolve(user, permission, operator);
            } finally {
                users.cleanupUser(user);
            }
        });
    }

    private static boolean resolve(@NotNull User user, @NotNull String permission, boolean operator) {
        return FabricPermissionDefaults.resolve(permission, node -> {
            // UNDEFINED becomes null so FabricPermissionDefaults can apply its own default for
            // that node.
            Tristate value = user.getCachedData().getPermissionData().checkPermission(node);
            return value == Tristate.UNDEFINED ? null : value.asBoolean();
        }, operator);
    }

    @Override
    public @NotNull String description() {
        return "LuckPerms";
    }
}
