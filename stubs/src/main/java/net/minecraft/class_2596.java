package net.minecraft;

/**
 * Stand-in for Minecraft's Packet: a type the mod names in signatures and mixins only.
 */
public interface class_2596<T> {
}
