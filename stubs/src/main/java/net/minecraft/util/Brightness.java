package net.minecraft.util;

/**
 * Stand-in for Minecraft's light brightness pair: a parameter type of an invoker mixin.
 */
public record Brightness(int block, int sky) {
}
