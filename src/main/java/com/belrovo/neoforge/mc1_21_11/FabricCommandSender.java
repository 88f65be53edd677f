package com.belrovo.neoforge.mc1_21_11;

import com.belrovo.claims.command.ClaimCommandSender;
import com.belrovo.messages.MessageKey;
import com.belrovo.messages.MessageTone;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Whoever runs a command: a player or the console. It keeps the command source, so a handler may
 * still reply after its command has returned.
 */
final class FabricCommandSender implements ClaimCommandSender<ServerPlayer> {
    private final CommandSourceStack source;
    private final FabricClaimRepository claims;
    private final FabricDenialFeedback feedback;

    FabricCommandSender(@NotNull CommandSourceStack source, @NotNull FabricClaimRepository claims,
            @NotNull FabricDenialFeedback feedback) {
        this.source = source;
        this.claims = claims;
        this.feedback = feedback;
    }

    @Override
    public boolean checkPermission(@NotNull String node) {
        ServerPlayer player = source.getPlayer();
        if (player == null || claims.hasPermission(player, node)) {
            return true;
        }
        sendError(MessageKey.COMMAND_NO_PERMISSION);
        return false;
    }

    @Override
    public @Nullable ServerPlayer requirePlayer() {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            sendError(MessageKey.COMMAND_PLAYERS_ONLY);
        }
        return player;
    }

    @NotNull MinecraftServer server() {
        return source.getServer();
    }

    /** The sender's name for the log. */
    @NotNull String name() {
        ServerPlayer player = source.getPlayer();
        return player == null ? "the console" : player.getScoreboardName();
    }

    void send(@NotNull FabricDenialFeedback.TextMode mode, @NotNull MessageKey key, String... args) {
        sendText(mode, feedback.format(key, args));
    }

    @Override
    public void send(@NotNull MessageTone tone, @NotNull MessageKey key, String... args) {
        send(FabricDenialFeedback.TextMode.valueOf(tone.name()), key, args);
    }

    /** The message's text, as the server's language file words it. */
    @NotNull String format(@NotNull MessageKey key, String... args) {
        return feedback.format(key, args);
    }

    /** A player gets it in chat, the console in its log. */
    void sendText(@NotNull FabricDenialFeedback.TextMode mode, @NotNull String text) {
        source.sendSystemMessage(FabricLegacyComponents.toComponent(text, mode.color));
    }
}
