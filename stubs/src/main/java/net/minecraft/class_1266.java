package net.minecraft;

/**
 * Stand-in for Minecraft's DifficultyInstance: a type the mod names in signatures and mixins only.
 */
public class class_1266 {
}
