package net.minecraft;

/**
 * Stand-in for Minecraft's Raid: a type the mod names in signatures and mixins only.
 */
public class class_3765 {
}
