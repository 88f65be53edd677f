package com.belrovo.messages;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Holds back a text that a player was sent a moment ago, since a refusal can fire on every tick of
 * a held click.
 */
public final class RepeatedTextFilter {
    /** The same text repeats at most this often. */
    private static final long INTERVAL_MILLIS = 3_000L;

    private final Map<UUID, String> lastTexts = new ConcurrentHashMap<>();
    private final Map<UUID, Long> lastTimes = new ConcurrentHashMap<>();

    /** Whether the text may go to the player now; when it may, it counts as sent. */
    public boolean allows(@NotNull UUID player, @NotNull String text) {
        long now = System.currentTimeMillis();
        if (text.equals(lastTexts.put(player, text)) && now - lastTimes.getOrDefault(player, 0L) < INTERVAL_MILLIS) {
            return false;
        }
        lastTimes.put(player, now);
        return true;
    }
}
