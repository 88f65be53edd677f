package net.minecraft;

/**
 * Stand-in for Minecraft's CompoundContainer: a type the mod names in signatures and mixins only.
 */
public class class_1258 implements class_1263 {
}
