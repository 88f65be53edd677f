/*
 * Watches chat and answers players with instructional info lines. register hooks onChat into the
 * platform chat event, and each non-empty message is tested twice. educateHowToClaim matches the
 * whole message against a configured regex and sends the creative or survival video text for the
 * player's world. educateTrapped scans the message for configured keywords. Both send through
 * sendInfo, which drops empty text. The regex text is read from messages on every call but
 * compiled only when that text changes, with the pattern and its source kept in volatile fields.
 */
package com.belrovo.neoforge.mc26_1;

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
 * Sends instructional info messages to players whose chat suggests they are asking how to claim
 * land or are trapped.
 */
final class FabricChatEducator
{

    private final FabricMessages messages;
    private final FabricSettings settings;
    private final FabricClaimRepository claims;
    private final Logger logger;

    // Recompiled only when the configured how-to-claim regex changes, not on every chat line.
    private volatile @NotNull String cachedHowToClaimSource = "";
    /**
     * A pattern that can't match the non-empty messages this class tests, used until a valid regex
     * is compiled.
     */
    private volatile @NotNull Pattern cachedHowToClaim = Pattern.compile("$^");

    FabricChatEducator(
            @NotNull FabricMessages messages,
            @NotNull FabricSettings settings,
            @NotNull FabricClaimRepository claims,
            @NotNull Logger logger)
    {
        this.messages = messages;
        this.settings = settings;
        this.claims = claims;
        this.logger = logger;
    }

    /**
     * Registers the chat listener.
     */
    void register()
    {
        ModPlatform.current().onChatMessage(this::onChat);
    }

    /**
     * Evaluates a chat message against the two educator behaviors.
     */
    void onChat(@NotNull ServerPlayer player, @NotNull String rawMessage)
    {
        // A null message is treated as empty and ignored.
        String message = rawMessage == null ? "" : rawMessage;
        if (message.isEmpty())
        {
            return;
        }
        // The two checks run independently, so one message can trigger both replies.
        educateHowToClaim(player, message);
        educateTrapped(player, message);
    }

    private void educateHowToClaim(@NotNull ServerPlayer player, @NotNull String message)
    {
        Pattern pattern = howToClaimPattern();
        // matches() needs the whole message to fit the pattern, not just part of it.
        if (!pattern.matcher(message).matches())
        {
            return;
        }
        ServerLevel level = FabricVersionCompat.level(player);
        String worldKey = claims.worldKey(level);
        // The world's creative rules choose which video message pair is sent.
        boolean creative = settings.world().creativeRulesApply(worldKey);
        if (creative)
        {
            String url = messages.format(MessageKey.CREATIVE_VIDEO_URL);
            String text = messages.format(MessageKey.CREATIVE_BASICS_VIDEO_2, url);
            sendInfo(player, text);
        }
        else
        {
            String url = messages.format(MessageKey.SURVIVAL_VIDEO_URL);
            String text = messages.format(MessageKey.SURVIVAL_BASICS_VIDEO_2, url);
            sendInfo(player, text);
        }
    }

    /**
     * Sends {@link MessageKey#TRAPPED_INSTRUCTIONS} when the message contains any of the
     * semicolon-separated keywords {@link MessageKey#TRAPPED_CHAT_KEYWORD}, matched
     * case-insensitively as substrings, unless the message contains "/trapped".
     */
    private void educateTrapped(@NotNull ServerPlayer player, @NotNull String message)
    {
        // A player already typing the command gets no hint.
        if (message.toLowerCase(Locale.ROOT).contains("/trapped"))
        {
            return;
        }
        String keywords = messages.format(MessageKey.TRAPPED_CHAT_KEYWORD);
        if (keywords == null || keywords.isEmpty())
        {
            return;
        }
        String lower = message.toLowerCase(Locale.ROOT);
        for (String keyword : keywords.split(";"))
        {
            String trimmed = keyword.trim().toLowerCase(Locale.ROOT);
            if (!trimmed.isEmpty() && lower.contains(trimmed))
            {
                sendInfo(player, messages.format(MessageKey.TRAPPED_INSTRUCTIONS));
                // Stops at the first matching keyword so the instructions go out at most once per
                // message.
                return;
            }
        }
    }

    /**
     * Sends a non-empty info line in aqua.
     */
    private void sendInfo(@NotNull ServerPlayer player, @NotNull String text)
    {
        if (text == null || text.isEmpty())
        {
            return;
        }
        player.sendSystemMessage(FabricLegacyComponents.toComponent(text, ChatFormatting.AQUA));
    }

    private @NotNull Pattern howToClaimPattern()
    {
        String source = messages.format(MessageKey.HOW_TO_CLAIM_REGEX);
        // Unchanged text reuses the compiled pattern; the comparison is by content.
        if (source.equals(cachedHowToClaimSource))
        {
            return cachedHowToClaim;
        }
        Pattern compiled;
        try
        {
            compiled = Pattern.compile(source, Pattern.CASE_INSENSITIVE);
        }
        catch (PatternSyntaxException exception)
        {
            logger.warn("Invalid HowToClaimRegex '{}'; chat educator regex disabled until fixed.",
                    source, exception);
            // The bad source is cached below, so the warning is logged once per distinct invalid
            // regex, not on every chat line.
            compiled = Pattern.compile("$^");
        }
        cachedHowToClaimSource = source;
        cachedHowToClaim = compiled;
        return compiled;
    }

}
