/*
 * Builds a chat component from legacy color text: the text is split into segments, each becomes a
 * literal child styled from its own flags and color, and every child is appended under an empty
 * root holding the default color, so a segment with no color inherits that default.
 */
package com.belrovo.neoforge.mc1_21_11;

import com.belrovo.messages.LegacySegment;
import com.belrovo.messages.LegacyText;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

import org.jetbrains.annotations.NotNull;

/**
 * Builds Minecraft text components from the legacy {@code &amp;} color text the language files
 * use, decoding it with {@link LegacyText}.
 */
final class FabricLegacyComponents {

    private FabricLegacyComponents() {
    }

    static @NotNull Component toComponent(@NotNull String legacy, @NotNull ChatFormatting defaultColor) {
        MutableComponent root = Component.empty().withStyle(Style.EMPTY.withColor(defaultColor));
        for (LegacySegment segment : LegacyText.segments(legacy)) {
            root.append(Component.literal(segment.text()).withStyle(styleOf(segment)));
        }
        return root;
    }

    private static @NotNull Style styleOf(@NotNull LegacySegment segment) {
        Style style = Style.EMPTY
                .withBold(segment.bold())
                .withItalic(segment.italic())
                .withUnderlined(segment.underlined())
                .withStrikethrough(segment.strikethrough())
                .withObfuscated(segment.obfuscated());
        String color = segment.color();
        if (color == null) {
            return style;
        }
        // A hex color is the digits after the hash, read in base 16, so "#FF8800" becomes
        // 0xFF8800, which is 16746496; digits that are not hex make parseInt throw
        // NumberFormatException.
        if (color.startsWith("#")) {
            return style.withColor(Integer.parseInt(color.substring(1), 16));
        }
        // Any other color is read by its first character alone, as a formatting code.
        ChatFormatting formatting = ChatFormatting.getByCode(color.charAt(0));
        // Unknown color codes leave the style unchanged.
        return formatting == null ? style : style.withColor(formatting);
    }
}
