package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;

/**
 * Stand-in for Minecraft's chat component: a text with a style and appended siblings. Its plain
 * string is the text followed by the siblings' strings.
 */
public interface Component extends Message {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return literal("");
    }

    Style getStyle();

    List<Component> getSiblings();
}
