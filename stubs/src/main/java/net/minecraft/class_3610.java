package net.minecraft;

/**
 * Stand-in for Minecraft's FluidState: a type the mod names in signatures and mixins only.
 */
public final class class_3610 {
}
