package net.minecraft;

/**
 * Stand-in for Minecraft's LavaFluid: a type the mod names in signatures and mixins only.
 */
public abstract class class_3616 extends class_3609 {
}
