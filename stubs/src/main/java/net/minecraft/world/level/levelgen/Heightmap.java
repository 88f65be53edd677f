package net.minecraft.world.level.levelgen;

/**
 * Stand-in for Minecraft's heightmap: the kind of surface a height lookup asks for.
 */
public final class Heightmap {
    private Heightmap() {
    }

    /**
     * Stand-in for Minecraft's heightmap types.
     */
    public enum Types {
        /** The first free block above the highest non-air block. */
        WORLD_SURFACE
    }
}
