package net.minecraft;

/**
 * Stand-in for Minecraft's HopperBlockEntity: a type the mod names in signatures and mixins only.
 */
public class class_2614 {
}
