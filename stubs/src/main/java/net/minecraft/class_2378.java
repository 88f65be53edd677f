package net.minecraft;

/**
 * Stand-in for Minecraft's Registry: only the id lookup of a registered value.
 *
 * @param <T> the registered type
 */
public interface class_2378<T> {
    /** ≈getKey: the id the value is registered under. */
    class_2960 method_10221(T value);
}
