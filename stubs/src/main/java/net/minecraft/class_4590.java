package net.minecraft;

/**
 * Stand-in for Minecraft's Transformation: a type the mod names in signatures and mixins only.
 */
public final class class_4590 {
}
