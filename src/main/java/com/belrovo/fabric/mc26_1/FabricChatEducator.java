/*
 * Watches player chat and replies with help text: a claims video link when the whole message
 * matches a configurable case-insensitive pattern, and trapped instructions when it contains a
 * configured keyword. The Fabric chat event feeds onChatMessage, which extracts plain text and
 * passes it to onChat; both checks run on each non-empty message, so one message can trigger both
 * replies. The compiled pattern is cached against its configured source text and rebuilt only when
 * that text changes.
 */
package com.belrovo.fabric.mc26_1;

import com.belrovo.messages.MessageKey;

import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

/**
 * Educational chat triggers on Fabric.
 *
 * <ul>
 *   <li><b>howToClaim</b> — when a chat message matches {@link MessageKey#HOW_TO_CLAIM_REGEX} the
 *       player receives a claims video link (creative when creative rules apply in the sender's
 *       world, survival otherwise).</li>
 *   <li><b>trapped</b> — when a player types one of the configured
 *       {@link MessageKey#TRAPPED_CHAT_KEYWORD} words they receive the
 *       {@link MessageKey#TRAPPED_INSTRUCTIONS}.</li>
 * </ul>
 */
final class FabricChatEducator {

    private final FabricMessages messages;
    private final FabricSettings settings;
    private final FabricClaimRepository claims;
    private final Logger logger;

    /**
     * Source text the cached pattern was compiled from; compared against the current message text
     * on each check.
     */
    @NotNull
    private volatile String cachedHowToClaimSource = "";
    /**
     * Starts as a pattern that matches no non-empty message, and is reused after an invalid regex.
     */
    @NotNull
    private volatile Pattern cachedHowToClaim = Pattern.compile("$^");

    FabricChatEducator(
            @NotNull FabricMessages messages,
            @NotNull FabricSettings settings,
            @NotNull FabricClaimRepository claims,
            @NotNull Logger logger
    ) {
        this.messages = messages;
        this.settings = settings;
        this.claims = claims;
        this.logger = logger;
    }

    /** Attaches the chat listener. */
    void register() {
        ServerMessageEvents.CHAT_MESSAGE.register(this::onChatMessage);
    }

    private void onChatMessage(@NotNull PlayerChatMessage message, @NotNull ServerPlayer sender, ChatType.Bound params) {
        // The signed text is preferred; when it is empty, the plain string of the decorated
        // content is used instead.
        String raw = message.signedContent();
        if (raw == null || raw.isEmpty()) {
            raw = message.decoratedContent().getString();
        }

        onChat(sender, raw == null ? "" : raw);
    }

    /**
     * Evaluate the raw chat string for educator triggers and deliver the matching tutorial info.
     */
    void onChat(@NotNull ServerPlayer player, @NotNull String rawMessage) {
        String message = rawMessage == null ? "" : rawMessage;
        if (message.isEmpty()) {
            return;
        }

        educateHowToClaim(player, message);
        educateTrapped(player, message);
    }

    private void educateHowToClaim(@NotNull ServerPlayer player, @NotNull String message) {
        Pattern pattern = howToClaimPattern();
        // matches() requires the whole message to fit the pattern, not just a part of it.
        if (!pattern.matcher(message).matches()) {
            return;
        }

        ServerLevel level = player.level();
        String worldKey = claims.worldKey(level);
        // The sender's world decides whether the creative or the survival video message and URL
        // are sent.
        boolean creative = settings.world().creativeRulesApply(worldKey);
        MessageKey videoKey = creative ? MessageKey.CREATIVE_BASICS_VIDEO_2 : MessageKey.SURVIVAL_BASICS_VIDEO_2;

        String url = messages.format(creative ? MessageKey.CREATIVE_VIDEO_URL : MessageKey.SURVIVAL_VIDEO_URL);
        // The URL is formatted first and inserted into the video message as its argument.
        String text = messages.format(videoKey, url);
        sendInfo(player, text);
    }

    private void educateTrapped(@NotNull ServerPlayer player, @NotNull String message) {
        // Messages that mention the /trapped command itself get no reply.
        if (message.toLowerCase(Locale.ROOT).contains("/trapped")) {
            return;
        }

        String keywords = messages.format(MessageKey.TRAPPED_CHAT_KEYWORD);
        if (keywords == null || keywords.isEmpty()) {
            return;
        }

        String lower = message.toLowerCase(Locale.ROOT);
        boolean matched = false;
        for (String keyword : keywords.split(";")) {
            String trimmed = keyword.trim().toLowerCase(Locale.ROOT);
            if (!trimmed.isEmpty() && lower.contains(trimmed)) {
                matched = true;
                break;
            }
        }
        if (!matched) {
            return;
        }

        sendInfo(player, messages.format(MessageKey.TRAPPED_INSTRUCTIONS));
    }

    private void sendInfo(@NotNull ServerPlayer player, @NotNull String text) {
        // An empty formatted message sends nothing, so blanking a message's text turns that reply
        // off.
        if (text == null || text.isEmpty()) {
            return;
        }
        // The text is converted into a chat component in aqua before being sent as a system
        // message.
        player.sendSystemMessage(FabricLegacyComponents.toComponent(text, ChatFormatting.AQUA));
    }

    private @NotNull Pattern howToClaimPattern() {
        String source = messages.format(MessageKey.HOW_TO_CLAIM_REGEX);
        // Formatting runs on every check, but compiling happens only when the returned text
        // differs from the cached source.
        if (source.equals(cachedHowToClaimSource)) {
            return cachedHowToClaim;
        }
        Pattern compiled;
        try {
            compiled = Pattern.compile(source, Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException exception) {
            logger.warn("Invalid HowToClaimRegex '{}'; chat educator regex disabled until fixed.", source, exception);
            compiled = Pattern.compile("$^");
        }
        cachedHowToClaimSource = source;
        cachedHowToClaim = compiled;
        return compiled;
    }
}
