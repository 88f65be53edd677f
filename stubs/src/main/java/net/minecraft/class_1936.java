package net.minecraft;

/**
 * Stand-in for Minecraft's LevelAccessor: a type the mod names in signatures and mixins only.
 */
public interface class_1936 {
}
