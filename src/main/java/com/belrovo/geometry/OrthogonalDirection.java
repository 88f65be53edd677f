package com.belrovo.geometry;

/**
 * Horizontal directions in Minecraft's convention: SOUTH is +z and EAST is +x.
 */
public enum OrthogonalDirection {
    NORTH,
    SOUTH,
    EAST,
    WEST
}
