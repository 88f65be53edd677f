package net.minecraft;

import java.util.Set;

/**
 * Stand-in for Minecraft's TagKey: a named tag; the stand-in holds the tag's members itself, where
 * the game looks them up in the loaded data.
 *
 * @param <T> the kind of member
 */
public final class class_6862<T> {
    private final String id;
    private final Set<T> members;

    @SafeVarargs
    public class_6862(String id, T... members) {
        this.id = id;
        this.members = Set.of(members);
    }

    /** Whether the value belongs to the tag. */
    public boolean contains(T value) {
        return members.contains(value);
    }

    @Override
    public String toString() {
        return "#minecraft:" + id;
    }
}
