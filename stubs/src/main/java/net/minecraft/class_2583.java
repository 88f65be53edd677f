package net.minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's Style: the colour (a formatting colour or an RGB value) and the format
 * flags of a text; unset flags are null. Styles are immutable, each {@code with} gives a new one.
 */
public final class class_2583 {
    /** ≈EMPTY. */
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null);

    /** The colour, a {@link class_124} or an RGB {@link Integer}. */
    public final @Nullable Object color;
    public final @Nullable Boolean bold;
    public final @Nullable Boolean italic;
    public final @Nullable Boolean underlined;
    public final @Nullable Boolean strikethrough;
    public final @Nullable Boolean obfuscated;

    private class_2583(@Nullable Object color, @Nullable Boolean bold, @Nullable Boolean italic,
            @Nullable Boolean underlined, @Nullable Boolean strikethrough, @Nullable Boolean obfuscated) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
    }

    /** ≈withColor(ChatFormatting). */
    public class_2583 method_10977(class_124 color) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    /** ≈withColor(int). */
    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb, bold, italic, underlined, strikethrough, obfuscated);
    }

    /** ≈withBold. */
    public class_2583 method_10982(@Nullable Boolean value) {
        return new class_2583(color, value, italic, underlined, strikethrough, obfuscated);
    }

    /** ≈withItalic. */
    public class_2583 method_10978(@Nullable Boolean value) {
        return new class_2583(color, bold, value, underlined, strikethrough, obfuscated);
    }

    /** ≈withUnderlined. */
    public class_2583 method_30938(@Nullable Boolean value) {
        return new class_2583(color, bold, italic, value, strikethrough, obfuscated);
    }

    /** ≈withStrikethrough. */
    public class_2583 method_36140(@Nullable Boolean value) {
        return new class_2583(color, bold, italic, underlined, value, obfuscated);
    }

    /** ≈withObfuscated. */
    public class_2583 method_36141(@Nullable Boolean value) {
        return new class_2583(color, bold, italic, underlined, strikethrough, value);
    }
}
