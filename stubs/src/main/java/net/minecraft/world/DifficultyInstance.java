package net.minecraft.world;

/**
 * Stand-in for Minecraft's local difficulty: a parameter type in a mixin handler.
 */
public class DifficultyInstance {
}
