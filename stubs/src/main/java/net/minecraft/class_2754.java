package net.minecraft;

/**
 * Stand-in for Minecraft's EnumProperty: a block state property whose values are an enum's.
 *
 * @param <T> the enum
 */
public final class class_2754<T extends Enum<T>> extends class_2769<T> {
    public class_2754(String name) {
        super(name);
    }
}
