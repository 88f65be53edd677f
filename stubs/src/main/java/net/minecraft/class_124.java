package net.minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's ChatFormatting: the legacy colours and formats with their codes.
 */
public enum class_124 {
    /** ≈BLACK. */
    field_1074('0'),
    /** ≈DARK_BLUE. */
    field_1058('1'),
    /** ≈DARK_GREEN. */
    field_1077('2'),
    /** ≈DARK_AQUA. */
    field_1062('3'),
    /** ≈DARK_RED. */
    field_1079('4'),
    /** ≈DARK_PURPLE. */
    field_1064('5'),
    /** ≈GOLD. */
    field_1065('6'),
    /** ≈GRAY. */
    field_1080('7'),
    /** ≈DARK_GRAY. */
    field_1063('8'),
    /** ≈BLUE. */
    field_1078('9'),
    /** ≈GREEN. */
    field_1060('a'),
    /** ≈AQUA. */
    field_1075('b'),
    /** ≈RED. */
    field_1061('c'),
    /** ≈LIGHT_PURPLE. */
    field_1076('d'),
    /** ≈YELLOW. */
    field_1054('e'),
    /** ≈WHITE. */
    field_1068('f'),
    /** ≈OBFUSCATED. */
    field_1051('k'),
    /** ≈BOLD. */
    field_1067('l'),
    /** ≈STRIKETHROUGH. */
    field_1055('m'),
    /** ≈UNDERLINE. */
    field_1073('n'),
    /** ≈ITALIC. */
    field_1056('o'),
    /** ≈RESET. */
    field_1070('r');

    private final char code;

    class_124(char code) {
        this.code = code;
    }

    /** ≈getByCode: the formatting of the code, in either case, or null. */
    public static @Nullable class_124 method_544(char code) {
        char lower = Character.toLowerCase(code);
        for (class_124 formatting : values()) {
            if (formatting.code == lower) {
                return formatting;
            }
        }
        return null;
    }
}
