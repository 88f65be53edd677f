package net.minecraft;

/**
 * Stand-in for Minecraft's LevelReader: a type the mod names in signatures and mixins only.
 */
public interface class_4538 extends class_1922 {
}
