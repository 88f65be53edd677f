package com.belrovo.messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decodes the {@code &} colour and format codes of message texts into styled segments.
 */
public final class LegacyText {
    private static final String COLORS = "0123456789abcdef";
    /** Obfuscated, bold, strikethrough, underlined, italic: bit n is the code at index n. */
    private static final String FORMATS = "klmno";

    private LegacyText() {
    }

    /**
     * Splits the text at its codes, in input order. An unknown code or a trailing {@code &} stays
     * as text.
     */
    public static @NotNull List<LegacySegment> segments(@NotNull String legacy) {
        List<LegacySegment> segments = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        String color = null;
        int formats = 0;
        String textColor = null;
        int textFormats = 0;
        for (int i = 0; i < legacy.length(); i++) {
            char c = legacy.charAt(i);
            char code = i + 1 < legacy.length() ? Character.toLowerCase(legacy.charAt(i + 1)) : 0;
            if (c == '&') {
                String hex = code == '#' || code == 'x' ? hex(legacy, i + 1) : null;
                if (hex != null || COLORS.indexOf(code) >= 0) {
                    // As in Minecraft, a colour ends the formats before it.
                    color = hex != null ? hex : String.valueOf(code);
                    formats = 0;
                    i += hex == null ? 1 : code == '#' ? 7 : 13;
                    continue;
                }
                if (FORMATS.indexOf(code) >= 0) {
                    formats |= 1 << FORMATS.indexOf(code);
                    i++;
                    continue;
                }
                if (code == 'r') {
                    color = null;
                    formats = 0;
                    i++;
                    continue;
                }
            }
            // Codes only take effect at the next text, so codes that change nothing split nothing.
            if (text.length() > 0 && (formats != textFormats || !Objects.equals(color, textColor))) {
                segments.add(segment(text, textColor, textFormats));
                text.setLength(0);
            }
            if (text.length() == 0) {
                textColor = color;
                textFormats = formats;
            }
            text.append(c);
        }
        if (text.length() > 0) {
            segments.add(segment(text, textColor, textFormats));
        }
        return segments;
    }

    /**
     * The "#RRGGBB" colour of {@code &#RRGGBB} or {@code &x&R&R&G&G&B&B}, with {@code at} on the
     * '#' or 'x', or null when the six digits are not all there.
     */
    private static @Nullable String hex(@NotNull String legacy, int at) {
        boolean spread = legacy.charAt(at) != '#';
        StringBuilder hex = new StringBuilder("#");
        for (int digit = 0; digit < 6; digit++) {
            int index = spread ? at + 2 + 2 * digit : at + 1 + digit;
            if (index >= legacy.length() || COLORS.indexOf(Character.toLowerCase(legacy.charAt(index))) < 0
                    || spread && legacy.charAt(index - 1) != '&') {
                return null;
            }
            hex.append(legacy.charAt(index));
        }
        return hex.toString();
    }

    private static @NotNull LegacySegment segment(@NotNull CharSequence text, @Nullable String color, int formats) {
        return new LegacySegment(text.toString(), (formats & 2) != 0, (formats & 16) != 0, (formats & 8) != 0,
                (formats & 4) != 0, (formats & 1) != 0, color);
    }
}
