package net.minecraft.util;

/**
 * Stand-in for Minecraft's random source: a parameter type in mixin handlers.
 */
public interface RandomSource {
}
