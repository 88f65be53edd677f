package net.minecraft;

/**
 * Stand-in for Minecraft's Commands: only the kind of server commands are registered for.
 */
public final class class_2170 {
    private class_2170() {
    }

    /** Stand-in for Minecraft's Commands.CommandSelection. */
    public enum class_5364 {
        /** ≈DEDICATED. */
        field_25421
    }
}
