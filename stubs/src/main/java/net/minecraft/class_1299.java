package net.minecraft;

/**
 * Stand-in for Minecraft's EntityType: a kind of entity, known by its id.
 *
 * @param <T> the entity class
 */
public final class class_1299<T extends class_1297> {
    /** The type's id without namespace, e.g. {@code pig}. */
    public final String id;

    public class_1299(String id) {
        this.id = id;
    }
}
