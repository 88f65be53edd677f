package com.belrovo.claims.command;

import com.belrovo.messages.MessageKey;
import com.belrovo.messages.MessageTone;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Whoever runs a command, a player or the console, as the shared commands reach it.
 *
 * @param <P> the loader's player type
 */
public interface ClaimCommandSender<P> {
    /** The player running the command; the console is told that only players can. */
    @Nullable P requirePlayer();

    /** Whether the sender holds the node; a player without it is told so. The console holds every node. */
    boolean checkPermission(@NotNull String node);

    void send(@NotNull MessageTone tone, @NotNull MessageKey key, String... args);

    default void sendError(@NotNull MessageKey key, String... args) {
        send(MessageTone.ERROR, key, args);
    }
}
