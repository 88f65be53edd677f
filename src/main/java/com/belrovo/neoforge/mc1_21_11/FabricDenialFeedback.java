/*
 * Sends each message as a system message built by FabricLegacyComponents, with the mode's colour
 * as the default for text that sets none. Every path first turns a key and arguments into final
 * text through FabricMessages, then sends that text. Rate-limited errors check that finished text
 * against one RepeatedTextFilter, which this instance shares across all players.
 */
package com.belrovo.neoforge.mc1_21_11;

import com.belrovo.messages.MessageKey;
import com.belrovo.messages.RepeatedTextFilter;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;

/** Sends players the mod's messages, coloured by their kind. */
final class FabricDenialFeedback {
    /** The kind of a message, which gives its default colour. */
    enum TextMode {
        ERROR(ChatFormatting.RED),
        INFO(ChatFormatting.AQUA),
        INSTRUCTION(ChatFormatting.YELLOW),
        SUCCESS(ChatFormatting.GREEN),
        WARNING(ChatFormatting.GOLD);

        final ChatFormatting color;

        TextMode(ChatFormatting color) {
            this.color = color;
        }
    }

    private final FabricMessages messages;
    /**
     * Kept per instance, so every player's repeats are judged by the same filter, keyed by the
     * player's id and the text.
     */
    private final RepeatedTextFilter repeats = new RepeatedTextFilter();

    FabricDenialFeedback(@NotNull FabricMessages messages) {
        this.messages = messages;
    }

    @NotNull String format(@NotNull MessageKey key, String... args) {
        return messages.format(key, args);
    }

    void send(@NotNull ServerPlayer player, @NotNull TextMode mode, @NotNull MessageKey key, String... args) {
        sendText(player, mode, format(key, args));
    }

    void sendError(@NotNull ServerPlayer player, @NotNull MessageKey key, String... args) {
        send(player, TextMode.ERROR, key, args);
    }

    /** Sends the error unless the player was sent the same text a moment ago. */
    void sendRateLimitedError(@NotNull ServerPlayer player, @NotNull MessageKey key, String... args) {
        // Formatting comes before the check, so the filter compares final text: the same key with
        // two different owner names counts as two texts.
        String text = format(key, args);
        if (repeats.allows(player.getUUID(), text)) {
            sendText(player, TextMode.ERROR, text);
        }
    }

    void sendText(@NotNull ServerPlayer player, @NotNull TextMode mode, @NotNull String text) {
        player.sendSystemMessage(FabricLegacyComponents.toComponent(text, mode.color));
    }
}
