package com.belrovo.messages;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A run of text in one style; {@code color} is null, a {@code "#RRGGBB"} hex colour or a one-char
 * legacy colour code.
 */
public record LegacySegment(@NotNull String text, boolean bold, boolean italic, boolean underlined,
        boolean strikethrough, boolean obfuscated, @Nullable String color) {
}
