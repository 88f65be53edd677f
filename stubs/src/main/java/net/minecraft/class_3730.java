package net.minecraft;

/**
 * Stand-in for Minecraft's EntitySpawnReason: why a mob spawned; the mod reads only its name.
 */
public enum class_3730 {
}
