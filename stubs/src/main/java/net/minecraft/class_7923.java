package net.minecraft;

/**
 * Stand-in for Minecraft's BuiltInRegistries: the item registry, whose ids are the stand-in items' ids.
 */
public final class class_7923 {
    /** ≈ITEM. */
    public static final class_2378<class_1792> field_41178 = item -> class_2960.method_60655("minecraft", item.id);

    private class_7923() {
    }
}
