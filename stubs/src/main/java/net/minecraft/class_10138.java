package net.minecraft;

/**
 * Stand-in for Minecraft's TeleportRandomlyConsumeEffect: a type the mod names in signatures and mixins only.
 */
public final class class_10138 {
}
