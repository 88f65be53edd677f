package net.minecraft;

/**
 * Stand-in for Minecraft's SpawnGroupData: a type the mod names in signatures and mixins only.
 */
public interface class_1315 {
}
