package net.minecraft;

/**
 * Stand-in for Minecraft's Heightmap: only its types.
 */
public class class_2902 {
    /** Stand-in for Minecraft's Heightmap.Types. */
    public enum class_2903 {
        /** ≈WORLD_SURFACE. */
        field_13202
    }
}
