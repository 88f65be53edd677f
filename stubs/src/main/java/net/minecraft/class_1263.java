package net.minecraft;

/**
 * Stand-in for Minecraft's Container: a type the mod names in signatures and mixins only.
 */
public interface class_1263 {
}
