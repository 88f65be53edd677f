package net.minecraft;

/**
 * Stand-in for Minecraft's Explosion: a type the mod names in signatures and mixins only.
 */
public interface class_1927 {
    /** Stand-in for Explosion.BlockInteraction. */
    enum class_4179 {
    }
}
