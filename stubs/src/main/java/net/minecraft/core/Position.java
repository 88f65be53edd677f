package net.minecraft.core;

/**
 * Stand-in for Minecraft's position: a point in double coordinates.
 */
public interface Position {
    double x();

    double y();

    double z();
}
