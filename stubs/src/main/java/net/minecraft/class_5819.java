package net.minecraft;

/**
 * Stand-in for Minecraft's RandomSource: a type the mod names in signatures and mixins only.
 */
public interface class_5819 {
}
