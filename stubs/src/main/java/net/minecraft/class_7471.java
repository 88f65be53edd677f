package net.minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's PlayerChatMessage: what a player said, as typed and as shown.
 */
public final class class_7471 {
    private final String content;

    public class_7471(String content) {
        this.content = content;
    }

    /** ≈signedContent: the text as typed. */
    public @Nullable String method_44862() {
        return content;
    }

    /** ≈decoratedContent: the text as shown. */
    public class_2561 method_46291() {
        return class_2561.method_43470(content);
    }
}
