package net.minecraft;

/**
 * Stand-in for Minecraft's ChatType: only its bound form, which chat events pass along.
 */
public final class class_2556 {
    private class_2556() {
    }

    /** Stand-in for Minecraft's ChatType.Bound: how a chat message is decorated. */
    public static final class class_7602 {
    }
}
