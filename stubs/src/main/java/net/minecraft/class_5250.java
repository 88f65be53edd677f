package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's MutableComponent: a text with a style and the components appended to it.
 */
public class class_5250 implements class_2561 {
    private final String text;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String text) {
        this.text = text;
    }

    /** ≈setStyle. */
    public class_5250 method_27696(class_2583 style) {
        this.style = style;
        return this;
    }

    /** ≈getStyle. */
    public class_2583 method_10866() {
        return style;
    }

    /** ≈append. */
    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    /** The text and that of the appended components, without styles. */
    @Override
    public String getString() {
        StringBuilder all = new StringBuilder(text);
        siblings.forEach(sibling -> all.append(sibling.getString()));
        return all.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
