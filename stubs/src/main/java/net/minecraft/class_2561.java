package net.minecraft;

import com.mojang.brigadier.Message;

/**
 * Stand-in for Minecraft's Component: styled chat text.
 */
public interface class_2561 extends Message {
    /** ≈literal. */
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    /** ≈empty. */
    static class_5250 method_43473() {
        return new class_5250("");
    }
}
