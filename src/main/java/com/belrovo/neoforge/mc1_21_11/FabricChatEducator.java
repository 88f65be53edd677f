/*
 * Watches chat, registered through ModPlatform, and sends each non-empty message through two
 * independent checks, so one message can get both replies. A whole-message, case-insensitive match
 * against the configured how-to-claim regex sends a video link. The link is for the creative or
 * survival rules of the player's world. Containing any of the semicolon-separated trapped keywords
 * sends the /trapped instructions. Replies go only to the sender, as aqua system messages.
 */
package com.belrovo.neoforge.mc1_21_11;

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
 * Chat-triggered player education for the Fabric port. Messages matching the configured
 * how-to-claim pattern get an introductory video link, and messages containing a trapped keyword
 * get the {@code /trapped} instructions. Chat is never blocked.
 */
final class FabricChatEducator {

    private final FabricMessages messages;
    private final FabricSettings settings;
    private final FabricClaimRepository claims;
    private final Logger logger;

    /**
     * Paired cache written by howToClaimPattern; the starting pattern $^ cannot fully match any
     * non-empty message, which is all onChat passes on.
     */
    private volatile @NotNull String cachedHowToClaimSource = "";
    private volatile @NotNull Pattern cachedHowToClaim = Pattern.compile("$^");

    FabricChatEducator(@NotNull FabricMessages messages,
            @NotNull FabricSettings settings,
            @NotNull FabricClaimRepository claims,
            @NotNull Logger logger) {
        this.messages = messages;
        this.settings = settings;
        this.claims = claims;
        this.logger = logger;
    }

    void register() {
        ModPlatform.current().onChatMessage(this::onChat);
    }

    /**
     * A null message is treated like an empty one and ignored.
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
        // matches() needs the whole message to fit the pattern; a match in only part of the
        // message does not count.
        if (!pattern.matcher(message).matches()) {
            return;
        }
        ServerLevel level = FabricVersionCompat.level(player);
        String worldKey = claims.worldKey(level);
        boolean creative = settings.world().creativeRulesApply(worldKey);
        if (creative) {
            String url = messages.format(MessageKey.CREATIVE_VIDEO_URL);
            String text = messages.format(MessageKey.CREATIVE_BASICS_VIDEO_2, url);
            sendInfo(player, text);
        } else {
            String url = messages.format(MessageKey.SURVIVAL_VIDEO_URL);
            String text = messages.format(MessageKey.SURVIVAL_BASICS_VIDEO_2, url);
            sendInfo(player, text);
        }
    }

    private void educateTrapped(@NotNull ServerPlayer player, @NotNull String message) {
        // Lower-casing with the root locale makes this check and the keyword checks independent of
        // case and of the server's locale.
        if (message.toLowerCase(Locale.ROOT).contains("/trapped")) {
            // The player already knows the command.
            return;
        }
        String keywords = messages.format(MessageKey.TRAPPED_CHAT_KEYWORD);
        if (keywords == null || keywords.isEmpty()) {
            return;
        }
        String lower = message.toLowerCase(Locale.ROOT);
        // Example: the keywords "stuck; trapped" become "stuck" and "trapped"; the first keyword
        // found sends the instructions once and stops.
        for (String keyword : keywords.split(";")) {
            String trimmed = keyword.trim().toLowerCase(Locale.ROOT);
            if (!trimmed.isEmpty() && lower.contains(trimmed)) {
                sendInfo(player, messages.format(MessageKey.TRAPPED_INSTRUCTIONS));
                return;
            }
        }
    }

    /**
     * Formatted text with nothing in it sends no message at all.
     */
    private void sendInfo(@NotNull ServerPlayer player, @NotNull String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        player.sendSystemMessage(FabricLegacyComponents.toComponent(text, ChatFormatting.AQUA));
    }

    /**
     * Recompiles only when the formatted regex text changes. An invalid regex is logged once per
     * distinct text and cached as the never-matching pattern, so later messages skip both the
     * compile and the warning.
     */
    private @NotNull Pattern howToClaimPattern() {
        String source = messages.format(MessageKey.HOW_TO_CLAIM_REGEX);
        if (source.equals(this.cachedHowToClaimSource)) {
            return this.cachedHowToClaim;
        }
        Pattern compiled;
        try {
            compiled = Pattern.compile(source, Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException exception) {
            logger.warn("Invalid HowToClaimRegex '{}'; chat educator regex disabled until fixed.", source, exception);
            compiled = Pattern.compile("$^");
        }
        this.cachedHowToClaimSource = source;
        this.cachedHowToClaim = compiled;
        return compiled;
    }
}
