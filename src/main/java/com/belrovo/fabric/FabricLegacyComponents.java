/*
 * Returns one component per input string: an empty root that carries the caller's default color,
 * with one child appended for each segment that LegacyText produces, in order. Each child gets the
 * text of its segment and a style built by styleOf.
 */
package com.belrovo.fabric;

import com.belrovo.messages.LegacySegment;
import com.belrovo.messages.LegacyText;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

import org.jetbrains.annotations.NotNull;

/**
 * Builds Minecraft text components from the legacy {@code &amp;} color text the language files
 * use, decoding it with {@link LegacyText}.
 */
final class FabricLegacyComponents {

    private FabricLegacyComponents() {
    }

    static @NotNull class_2561 toComponent(@NotNull String legacy, @NotNull class_124 defaultColor) {
        class_5250 root = class_2561.method_43473().method_27696(class_2583.field_24360.method_10977(defaultColor));
        for (LegacySegment segment : LegacyText.segments(legacy)) {
            root.method_10852(class_2561.method_43470(segment.text()).method_27696(styleOf(segment)));
        }
        return root;
    }

    private static @NotNull class_2583 styleOf(@NotNull LegacySegment segment) {
        // Every segment's style starts from the same base style constant the root uses. All five
        // formatting flags are then set from the segment itself, so no formatting carries over
        // from the previous segment.
        class_2583 style = class_2583.field_24360
                .method_10982(segment.bold())
                .method_10978(segment.italic())
                .method_30938(segment.underlined())
                .method_36140(segment.strikethrough())
                .method_36141(segment.obfuscated());
        String color = segment.color();
        if (color == null) {
            return style;
        }
        // A color that starts with # is read as hexadecimal after the hash, for example "#FF5555"
        // gives 0xFF5555. Any other color is looked up by its first character only.
        if (color.startsWith("#")) {
            return style.method_36139(Integer.parseInt(color.substring(1), 16));
        }
        class_124 formatting = class_124.method_544(color.charAt(0));
        // Unknown color codes leave the style unchanged.
        return formatting == null ? style : style.method_10977(formatting);
    }
}
