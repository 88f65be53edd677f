package net.minecraft;

/**
 * Stand-in for Minecraft's ResourceKey: the id of a registry entry such as a dimension or a biome.
 * The game interns keys, so one key is one object and keys compare with {@code ==}.
 *
 * @param <T> the kind of entry
 */
public final class class_5321<T> {
    private final class_2960 location;

    /** Makes the key of {@code minecraft:path}. */
    public class_5321(String path) {
        this.location = class_2960.method_60655("minecraft", path);
    }

    /** ≈location. */
    public class_2960 method_29177() {
        return location;
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
