/*
 * Formats message keys through FabricMessages and sends the text to a player as a component
 * coloured by its TextMode, either in chat or on the action bar. Rate-limited errors pass through
 * one RepeatedTextFilter, keyed by the player's id and the final text.
 */
package com.belrovo.fabric;

import com.belrovo.messages.MessageKey;
import com.belrovo.messages.RepeatedTextFilter;

import net.minecraft.class_124;
import net.minecraft.class_3222;

import org.jetbrains.annotations.NotNull;

/** Sends players the mod's messages, coloured by their kind, in chat or on the action bar. */
final class FabricDenialFeedback
{
    /** The kind of a message, which gives its default colour. */
    enum TextMode
    {
        ERROR(class_124.field_1061),
        INFO(class_124.field_1075),
        INSTRUCTION(class_124.field_1054),
        SUCCESS(class_124.field_1060),
        WARNING(class_124.field_1065);

        /**
         * This colour goes to FabricLegacyComponents.toComponent together with the text.
         */
        final class_124 color;

        TextMode(final class_124 color)
        {
            this.color = color;
        }
    }

    private final FabricMessages messages;
    /**
     * One filter serves all players but is consulted only by sendRateLimitedError; the other send
     * methods do not touch it.
     */
    private final RepeatedTextFilter repeats = new RepeatedTextFilter();

    FabricDenialFeedback(final @NotNull FabricMessages messages)
    {
        this.messages = messages;
    }

    @NotNull String format(final @NotNull MessageKey key, final String... args)
    {
        return messages.format(key, args);
    }

    void send(final @NotNull class_3222 player, final @NotNull TextMode mode, final @NotNull MessageKey key, final String... args)
    {
        sendText(player, mode, format(key, args));
    }

    void sendError(final @NotNull class_3222 player, final @NotNull MessageKey key, final String... args)
    {
        send(player, TextMode.ERROR, key, args);
    }

    /** Sends the error unless the player was sent the same text a moment ago. */
    void sendRateLimitedError(final @NotNull class_3222 player, final @NotNull MessageKey key, final String... args)
    {
        // The text is formatted first so the filter compares the final words; the same key with
        // different arguments counts as different text.
        final String text = format(key, args);
        if (repeats.allows(player.method_5667(), text))
        {
            sendText(player, TextMode.ERROR, text);
        }
    }

    void sendText(final @NotNull class_3222 player, final @NotNull TextMode mode, final @NotNull String text)
    {
        player.method_64398(FabricLegacyComponents.toComponent(text, mode.color));
    }

    void sendActionBar(final @NotNull class_3222 player, final @NotNull TextMode mode, final @NotNull String text)
    {
        player.method_43502(FabricLegacyComponents.toComponent(text, mode.color), true);
    }
}
