package net.minecraft;

/**
 * Stand-in for Minecraft's Direction: the six faces of a block, each with its step and its name.
 */
public enum class_2350 {
    /** ≈DOWN. */
    field_11033("down", 0, -1, 0),
    /** ≈UP. */
    field_11036("up", 0, 1, 0),
    /** ≈NORTH. */
    field_11043("north", 0, 0, -1),
    /** ≈SOUTH. */
    field_11035("south", 0, 0, 1),
    /** ≈WEST. */
    field_11039("west", -1, 0, 0),
    /** ≈EAST. */
    field_11034("east", 1, 0, 0);

    /** The lower-case name the game writes for the face. */
    public final String id;
    final int stepX;
    final int stepY;
    final int stepZ;

    class_2350(String id, int stepX, int stepY, int stepZ) {
        this.id = id;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    /**
     * Stand-in for Minecraft's Direction.Axis: a type the mod names in a mixin handler only.
     */
    public enum class_2351 {
    }
}
