package net.minecraft;

/**
 * Stand-in for Minecraft's FlowingFluid: a type the mod names in signatures and mixins only.
 */
public abstract class class_3609 {
}
