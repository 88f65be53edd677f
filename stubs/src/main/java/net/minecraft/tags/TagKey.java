package net.minecraft.tags;

import java.util.Set;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for Minecraft's tag key: a named tag together with the values it holds (the game binds
 * these from data packs; here they are fixed).
 */
public record TagKey<T>(Identifier location, Set<T> values) {
}
