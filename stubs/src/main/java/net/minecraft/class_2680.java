package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's BlockState: a state of a block. A block's default state has no property
 * values; setting one gives a new state.
 */
public final class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block) {
        this(block, Map.of());
    }

    private class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    /** ≈getValue; as in the game, a property the state lacks is an error. */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " of " + this);
        }
        return (T) value;
    }

    /** ≈setValue: the state with the property set. */
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        Map<class_2769<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        return new class_2680(block, changed);
    }

    /** ≈getBlock. */
    public class_2248 method_26204() {
        return block;
    }

    /** ≈is(Block). */
    public boolean method_27852(class_2248 other) {
        return block == other;
    }

    /** ≈is(TagKey). */
    public boolean method_26164(class_6862<class_2248> tag) {
        return tag.contains(block);
    }

    /** ≈isAir. */
    public boolean method_26215() {
        return block == class_2246.field_10124;
    }

    /** ≈liquid. */
    public boolean method_51176() {
        return block == class_2246.field_10382 || block == class_2246.field_10164;
    }

    /** ≈isSolid. */
    public boolean method_51367() {
        return block.solid;
    }

    /** ≈shouldSuffocate: a solid block suffocates. */
    public boolean method_26228(class_1922 level, class_2338 pos) {
        return block.solid;
    }

    /** ≈getCollisionShape. */
    public class_265 method_26220(class_1922 level, class_2338 pos) {
        return block.solid ? class_265.BLOCK : class_265.EMPTY;
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
