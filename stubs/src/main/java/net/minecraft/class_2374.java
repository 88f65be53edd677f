package net.minecraft;

/**
 * Stand-in for Minecraft's Position: a point given by three double coordinates.
 */
public interface class_2374 {
    /** ≈x. */
    double method_10216();

    /** ≈y. */
    double method_10214();

    /** ≈z. */
    double method_10215();
}
