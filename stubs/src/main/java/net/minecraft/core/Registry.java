package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for Minecraft's registry: looks a registered value up by its id.
 */
public interface Registry<T> {
    Optional<Holder.Reference<T>> get(Identifier id);
}
