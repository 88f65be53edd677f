package net.minecraft;

/**
 * Stand-in for Minecraft's MobEffect: a type the mod names in signatures and mixins only.
 */
public class class_1291 {
}
