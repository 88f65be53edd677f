/*
 * Replies to chat that suggests a player needs help claiming or is stuck. register hooks onChat
 * into the platform chat event, and each non-empty message runs both checks independently, so one
 * message can produce two replies. The regex and keywords come from the localized FabricMessages
 * on every message. The compiled pattern is cached in two volatile fields and rebuilt only when
 * the localized source text changes.
 */
package com.belrovo.neoforge.mc1_21_10;

import com.belrovo.messages.MessageKey;

import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

/**
 * The "educational" chat listeners - the ones that remind players how claiming works
 * when they say certain things in chat.
 *
 * <ul>
 *   <li><b>How-to-claim reminder:</b> if a message matches the configured "how to claim"
 *       pattern (compiled case-insensitively), reply with a video link. An invalid pattern
 *       is logged and disables this one feature.</li>
 *   <li><b>/trapped reminder:</b> if the message contains a configured trapped keyword but
 *       not the command itself, reply with the /trapped instructions.</li>
 * </ul>
 */
final class FabricChatEducator {

    private final FabricMessages messages;
    private final FabricSettings settings;
    private final FabricClaimRepository claims;
    private final Logger logger;

    /** Last "how to claim" pattern source we compiled - recompiled only when it changes. */
    @NotNull private volatile String cachedHowToClaimSource = "";
    /** The compiled {@link #cachedHowToClaimSource}; a never-matching pattern when the source is invalid. */
    @NotNull private volatile Pattern cachedHowToClaim = Pattern.compile("$^");

    FabricChatEducator(@NotNull FabricMessages messages,
                       @NotNull FabricSettings settings,
                       @NotNull FabricClaimRepository claims,
                       @NotNull Logger logger) {
        this.messages = messages;
        this.settings = settings;
        this.claims = claims;
        this.logger = logger;
    }

    /** Register the chat listener through the {@link ModPlatform} port. */
    void register() {
        ModPlatform.current().onChatMessage(this::onChat);
    }

    /**
     * Evaluate one plain chat message. Both educator checks always run.
     */
    void onChat(@NotNull ServerPlayer player, @NotNull String rawMessage) {
        // A null message is treated as empty, and empty messages never reach either check.
        String message = rawMessage == null ? "" : rawMessage;
        if (message.isEmpty()) {
            return;
        }
        educateHowToClaim(player, message);
        educateTrapped(player, message);
    }

    // ---- How-to-claim reminder ---------------------------------------------

    private void educateHowToClaim(@NotNull ServerPlayer player, @NotNull String message) {
        Pattern pattern = howToClaimPattern();
        // matches() requires the whole message to fit the pattern, not just part of it.
        if (!pattern.matcher(message).matches()) {
            return;
        }
        ServerLevel level = FabricVersionCompat.level(player);
        // Worlds with creative rules get the creative video; every other world gets the survival video.
        String worldKey = claims.worldKey(level);
        boolean creative = settings.world().creativeRulesApply(worldKey);
        if (creative) {
            String videoUrl = messages.format(MessageKey.CREATIVE_VIDEO_URL);
            // The URL is formatted first and then inserted as an argument into the advice text.
            String advice = messages.format(MessageKey.CREATIVE_BASICS_VIDEO_2, videoUrl);
            sendInfo(player, advice);
        } else {
            String videoUrl = messages.format(MessageKey.SURVIVAL_VIDEO_URL);
            String advice = messages.format(MessageKey.SURVIVAL_BASICS_VIDEO_2, videoUrl);
            sendInfo(player, advice);
        }
    }

    // ---- /trapped reminder ---------------------------------------------------

    private void educateTrapped(@NotNull ServerPlayer player, @NotNull String message) {
        // Already using the command.
        if (message.toLowerCase(Locale.ROOT).contains("/trapped")) {
            return;
        }
        // Keywords are separated by ";".
        String keywordSpec = messages.format(MessageKey.TRAPPED_CHAT_KEYWORD);
        if (keywordSpec == null || keywordSpec.isEmpty()) {
            return;
        }
        // Both the message and each keyword are lower-cased with the root locale, so matching
        // ignores case and does not vary by server locale.
        String lowered = message.toLowerCase(Locale.ROOT);
        for (String keyword : keywordSpec.split(";")) {
            String needle = keyword.trim().toLowerCase(Locale.ROOT);
            if (!needle.isEmpty() && lowered.contains(needle)) {
                sendInfo(player, messages.format(MessageKey.TRAPPED_INSTRUCTIONS));
                // Stops at the first matching keyword, so several keyword hits still send the
                // instructions once.
                return;
            }
        }
    }

    /** Sends an info reply; an empty message (e.g. an intentionally blank localization) posts nothing. */
    private void sendInfo(@NotNull ServerPlayer player, @NotNull String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        // Aqua is passed as the formatting used when converting the legacy-formatted text.
        player.sendSystemMessage(FabricLegacyComponents.toComponent(text, ChatFormatting.AQUA));
    }

    // ---- Pattern cache -------------------------------------------------------

    /** The {@code HowToClaimRegex} pattern, compiled case-insensitively and cached across messages. */
    @NotNull
    private Pattern howToClaimPattern() {
        String source = messages.format(MessageKey.HOW_TO_CLAIM_REGEX);
        // A string comparison against the last source avoids recompiling the regex on every chat
        // message.
        if (source.equals(cachedHowToClaimSource)) {
            return cachedHowToClaim;
        }
        Pattern compiled;
        try {
            compiled = Pattern.compile(source, Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException exception) {
            // A bad localized regex must not break chat: warn once per source, then the
            // never-matching pattern disables the check until the source changes.
            logger.warn("Invalid HowToClaimRegex '{}'; chat educator regex disabled until fixed.", source, exception);
            compiled = Pattern.compile("$^");
        }
        // Stores the source even when it failed to compile, so the same bad regex is not
        // recompiled or logged again.
        cachedHowToClaimSource = source;
        cachedHowToClaim = compiled;
        return compiled;
    }

}
