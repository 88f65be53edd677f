package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

/**
 * Stand-in for Minecraft's registry holder: a registered value and the key it was registered under.
 */
public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    /**
     * Stand-in for Minecraft's registry reference: a holder with its key always known.
     */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public T value() {
            return value;
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.of(key);
        }
    }
}
