package net.minecraft;

/**
 * Stand-in for Minecraft's CommandBuildContext: what command registration gets to look up
 * registries; the mod does not use it.
 */
public interface class_7157 {
}
