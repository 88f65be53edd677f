package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's Block: a block type with its id and its one state. A solid block
 * fills its whole cube; the others (air, fluids, plants, torches, rails ...) have no collision.
 */
public class class_2248 {
    /** Every block by id (without the {@code minecraft:} namespace), as the block registry. */
    public static final Map<String, class_2248> REGISTRY = new HashMap<>();

    /** The block's id without namespace, e.g. {@code stone}. */
    public final String id;
    final boolean solid;
    private final class_2680 defaultState = new class_2680(this);

    public class_2248(String id, boolean solid) {
        this.id = id;
        this.solid = solid;
        REGISTRY.put(id, this);
    }

    /** ≈defaultBlockState. */
    public class_2680 method_9564() {
        return defaultState;
    }

    /** ≈getStateForPlacement. */
    public @Nullable class_2680 method_9605(class_1750 context) {
        return defaultState;
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
