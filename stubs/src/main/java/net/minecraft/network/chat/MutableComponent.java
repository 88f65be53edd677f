package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's mutable component: a literal text whose style and siblings can be set.
 */
public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /**
     * Replaces the style outright, unlike Minecraft, which merges it in so fields it leaves unset
     * keep their values.
     */
    public MutableComponent withStyle(Style style) {
        this.style = style;
        return this;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public String getString() {
        StringBuilder string = new StringBuilder(text);
        for (Component sibling : siblings) {
            string.append(sibling.getString());
        }
        return string.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
