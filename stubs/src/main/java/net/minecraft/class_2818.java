package net.minecraft;

/**
 * Stand-in for Minecraft's LevelChunk: what loading a chunk returns; the stand-in's levels keep
 * their blocks themselves.
 */
public class class_2818 {
}
