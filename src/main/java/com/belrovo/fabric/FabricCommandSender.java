/*
 * Adapts a command source to the shared ClaimCommandSender. It answers permission checks and
 * players-only checks. It sends replies to a player through FabricDenialFeedback, or to the
 * console as a coloured component. Both paths format text through the same feedback, so a player
 * and the console read the same words.
 */
package com.belrovo.fabric;

import com.belrovo.claims.command.ClaimCommandSender;
import com.belrovo.messages.MessageKey;
import com.belrovo.messages.MessageTone;

import net.minecraft.class_2168;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Whoever runs a command: a player or the console. It keeps the command source, so a handler may
 * still reply after its command has returned.
 */
final class FabricCommandSender implements ClaimCommandSender<class_3222>
{
    private final class_2168 source;
    private final FabricClaimRepository claims;
    private final FabricDenialFeedback feedback;

    FabricCommandSender(final @NotNull class_2168 source, final @NotNull FabricClaimRepository claims,
        final @NotNull FabricDenialFeedback feedback)
    {
        this.source = source;
        this.claims = claims;
        this.feedback = feedback;
    }

    @Override
    public boolean checkPermission(final @NotNull String node)
    {
        final class_3222 player = source.method_44023();
        // A source with no player, such as the console, passes every check. Only a player is
        // tested against the repository and told when refused.
        if (player == null || claims.hasPermission(player, node))
        {
            return true;
        }
        sendError(MessageKey.COMMAND_NO_PERMISSION);
        return false;
    }

    @Override
    public @Nullable class_3222 requirePlayer()
    {
        final class_3222 player = source.method_44023();
        if (player == null)
        {
            // The error is sent but null is still returned, so the caller has to stop on null.
            sendError(MessageKey.COMMAND_PLAYERS_ONLY);
        }
        return player;
    }

    @NotNull MinecraftServer server()
    {
        return source.method_9211();
    }

    /** The sender's name for the log. */
    @NotNull String name()
    {
        final class_3222 player = source.method_44023();
        return player == null ? "the console" : player.method_5820();
    }

    void send(final @NotNull FabricDenialFeedback.TextMode mode, final @NotNull MessageKey key, final String... args)
    {
        sendText(mode, format(key, args));
    }

    @Override
    public void send(final @NotNull MessageTone tone, final @NotNull MessageKey key, final String... args)
    {
        // Tones are mapped to text modes by name, so each MessageTone needs a TextMode of the same
        // name, or valueOf throws.
        send(FabricDenialFeedback.TextMode.valueOf(tone.name()), key, args);
    }

    void sendText(final @NotNull FabricDenialFeedback.TextMode mode, final @NotNull String text)
    {
        final class_3222 player = source.method_44023();
        if (player != null)
        {
            feedback.sendText(player, mode, text);
        }
        else
        {
            // With no player to send to, the text goes back through the source itself, with the
            // mode's colour.
            source.method_9226(() -> FabricLegacyComponents.toComponent(text, mode.color), false);
        }
    }

    @NotNull String format(final @NotNull MessageKey key, final String... args)
    {
        return feedback.format(key, args);
    }
}
