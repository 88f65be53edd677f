package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's Item: an item type with its id.
 */
public class class_1792 {
    /** Every item made so far by id (without the {@code minecraft:} namespace), as the item registry. */
    public static final Map<String, class_1792> REGISTRY = new HashMap<>();

    /** The item's id without namespace, e.g. {@code golden_shovel}. */
    public final String id;

    public class_1792(String id) {
        this.id = id;
        REGISTRY.put(id, this);
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
