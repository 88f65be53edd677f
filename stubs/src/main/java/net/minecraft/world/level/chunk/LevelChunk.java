package net.minecraft.world.level.chunk;

/**
 * Stand-in for Minecraft's chunk: every chunk of a stand-in level is loaded, so nothing is kept.
 */
public final class LevelChunk {
}
