package net.minecraft;

/**
 * Stand-in for Minecraft's Raids: a type the mod names in signatures and mixins only.
 */
public class class_3767 {
}
