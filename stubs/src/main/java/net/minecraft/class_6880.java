package net.minecraft;

import java.util.Optional;

/**
 * Stand-in for Minecraft's Holder: a registry entry that may know its key.
 *
 * @param <T> the kind of entry
 */
@FunctionalInterface
public interface class_6880<T> {
    /** ≈unwrapKey. */
    Optional<class_5321<T>> method_40230();
}
