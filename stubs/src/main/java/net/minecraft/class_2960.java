package net.minecraft;

import java.util.Objects;

/**
 * Stand-in for Minecraft's ResourceLocation: a namespace and a path, written {@code namespace:path}.
 */
public final class class_2960 {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** ≈fromNamespaceAndPath. */
    public static class_2960 method_60655(String namespace, String path) {
        // No character check here, unlike Minecraft, which throws on an invalid namespace or path.
        return new class_2960(namespace, path);
    }

    /** ≈getPath. */
    public String method_12832() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2960 id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
