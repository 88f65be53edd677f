package net.minecraft;

/**
 * Stand-in for Minecraft's ProjectileDispenseBehavior: a type the mod names in signatures and mixins only.
 */
public class class_2965 {
}
