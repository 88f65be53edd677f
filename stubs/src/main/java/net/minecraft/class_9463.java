package net.minecraft;

/**
 * Stand-in for Minecraft's ProjectileItem: a type the mod names in signatures and mixins only.
 */
public interface class_9463 {
}
