package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's text style: colour and the five decorations. Each {@code with} method
 * returns a changed copy.
 */
public record Style(@Nullable Integer color, boolean bold, boolean italic, boolean underlined,
        boolean strikethrough, boolean obfuscated) {
    /**
     * Flags are plain booleans here, so unset equals false; Minecraft keeps them nullable, letting
     * an unset flag inherit from its parent.
     */
    public static final Style EMPTY = new Style(null, false, false, false, false, false);

    public Style withColor(ChatFormatting formatting) {
        return withColor(formatting.getColor());
    }

    public Style withColor(int rgb) {
        return new Style(rgb, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withBold(boolean bold) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withItalic(boolean italic) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withUnderlined(boolean underlined) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withStrikethrough(boolean strikethrough) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withObfuscated(boolean obfuscated) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated);
    }
}
