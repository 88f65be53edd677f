package net.minecraft.world.level;

/**
 * Stand-in for Minecraft's game mode.
 */
public enum GameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR
}
