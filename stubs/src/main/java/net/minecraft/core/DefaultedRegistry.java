package net.minecraft.core;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for Minecraft's registry with a default value, as the item registry is: tells the id a
 * registered value is kept under.
 */
public interface DefaultedRegistry<T> {
    Identifier getKey(T value);
}
