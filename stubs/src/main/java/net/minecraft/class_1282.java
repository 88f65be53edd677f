package net.minecraft;

/**
 * Stand-in for Minecraft's DamageSource: a type the mod names in signatures and mixins only.
 */
public class class_1282 {
}
