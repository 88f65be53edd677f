package net.minecraft;

/**
 * Stand-in for Minecraft's Property: a named property of block states.
 *
 * @param <T> the property's values
 */
public abstract class class_2769<T extends Comparable<T>> {
    private final String name;

    protected class_2769(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
