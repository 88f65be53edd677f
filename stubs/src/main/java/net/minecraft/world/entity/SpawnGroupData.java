package net.minecraft.world.entity;

/**
 * Stand-in for Minecraft's spawn group data: a parameter type in a mixin handler.
 */
public interface SpawnGroupData {
}
