package net.minecraft;

/**
 * Stand-in for Minecraft's BuiltInRegistries: the item and entity type registries, whose ids are
 * the stand-in items' and types' ids.
 */
public final class class_7923 {
    /** ≈ENTITY_TYPE. */
    public static final class_2378<class_1299<?>> field_41177 = type -> class_2960.method_60655("minecraft", type.id);
    /** ≈ITEM. */
    public static final class_2378<class_1792> field_41178 = item -> class_2960.method_60655("minecraft", item.id);

    private class_7923() {
    }
}
