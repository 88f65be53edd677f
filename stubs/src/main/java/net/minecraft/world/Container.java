package net.minecraft.world;

/**
 * Stand-in for Minecraft's container: named by an accessor mixin's return type.
 */
public interface Container {
}
