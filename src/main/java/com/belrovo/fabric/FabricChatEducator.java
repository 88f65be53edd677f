/*
 * Watches player chat and replies with guidance when a message fully matches the configured
 * how-to-claim regex or contains one of the configured trapped keywords. Each non-empty message
 * goes through both checks, so one message can trigger two replies. The regex is compiled lazily
 * and cached against its source text, so a changed message setting takes effect on the next chat
 * message without a restart. Chat is only watched after register is called.
 */
package com.belrovo.fabric;

import com.belrovo.messages.MessageKey;

import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.minecraft.class_124;
import net.minecraft.class_2556;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7471;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

/**
 * Sends players an educational response when their chat message reads like a trapped request or a
 * question about claiming land.
 */
final class FabricChatEducator {
    private final FabricMessages messages;
    private final FabricSettings settings;
    private final FabricClaimRepository claims;
    private final Logger logger;
    /**
     * Cache key and compiled pattern, replaced together whenever the configured regex text differs
     * from the stored source.
     */
    @NotNull private volatile String cachedHowToClaimSource = "";
    @NotNull private volatile Pattern cachedHowToClaim = Pattern.compile("$^");

    FabricChatEducator(@NotNull FabricMessages messages, @NotNull FabricSettings settings, @NotNull FabricClaimRepository claims, @NotNull Logger logger) {
        this.messages = messages;
        this.settings = settings;
        this.claims = claims;
        this.logger = logger;
    }

    void register() {
        ServerMessageEvents.CHAT_MESSAGE.register(this::onChatMessage);
    }

    /**
     * Uses the signed plain content and falls back to the decorated text when that is null or
     * empty.
     */
    private void onChatMessage(@NotNull class_7471 message, @NotNull class_3222 sender, class_2556.class_7602 params) {
        String raw = message.method_44862();
        if (raw == null || raw.isEmpty()) raw = message.method_46291().getString();
        onChat(sender, raw == null ? "" : raw);
    }

    /** Entry point for chat; evaluates educational triggers. */
    void onChat(@NotNull class_3222 player, @NotNull String rawMessage) {
        String message = rawMessage == null ? "" : rawMessage;
        if (message.isEmpty()) return;
        educateHowToClaim(player, message);
        educateTrapped(player, message);
    }

    private void educateHowToClaim(@NotNull class_3222 player, @NotNull String message) {
        Pattern pattern = howToClaimPattern();
        // matches() requires the whole message to fit the regex, unlike the substring test used
        // for trapped keywords.
        if (!pattern.matcher(message).matches()) return;
        class_3218 level = player.method_51469();
        String worldKey = claims.worldKey(level);
        // Whether creative rules apply in the sender's world decides between the creative and
        // survival video messages.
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

    private void educateTrapped(@NotNull class_3222 player, @NotNull String message) {
        // A message already naming /trapped gets no reply; for example "how does /trapped work" is
        // skipped.
        if (message.toLowerCase(java.util.Locale.ROOT).contains("/trapped")) return;
        String keywords = messages.format(MessageKey.TRAPPED_CHAT_KEYWORD);
        if (keywords == null || keywords.isEmpty()) return;
        String lower = message.toLowerCase(java.util.Locale.ROOT);
        // The setting is a semicolon-separated list: "stuck; trapped" gives "stuck" and "trapped",
        // and the first keyword found sends the instructions once.
        for (String keyword : keywords.split(";")) {
            String trimmed = keyword.trim().toLowerCase(java.util.Locale.ROOT);
            if (trimmed.isEmpty()) continue;
            if (lower.contains(trimmed)) {
                sendInfo(player, messages.format(MessageKey.TRAPPED_INSTRUCTIONS));
                return;
            }
        }
    }

    private void sendInfo(@NotNull class_3222 player, @NotNull String text) {
        if (text == null || text.isEmpty()) return;
        player.method_64398(FabricLegacyComponents.toComponent(text, class_124.field_1075));
    }

    @NotNull
    private Pattern howToClaimPattern() {
        String source = messages.format(MessageKey.HOW_TO_CLAIM_REGEX);
        // Returns the cached pattern when the source is unchanged, so compilation happens only
        // once per distinct setting.
        if (source.equals(cachedHowToClaimSource)) {
            return cachedHowToClaim;
        }
        Pattern compiled;
        try {
            compiled = Pattern.compile(source, Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException exception) {
            // An invalid regex is logged and replaced by "$^", which cannot match the non-empty
            // messages checked here; the bad source is still cached, so the warning is not
            // repeated.
            logger.warn("Invalid HowToClaimRegex '{}'; chat educator regex disabled until fixed.", source, exception);
            compiled = Pattern.compile("$^");
        }
        cachedHowToClaimSource = source;
        cachedHowToClaim = compiled;
        return compiled;
    }
}
