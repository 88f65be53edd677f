package net.minecraft.world.level.biome;

/**
 * Stand-in for Minecraft's biome: only its registry key (held by the holder) is read.
 */
public final class Biome {
}
