package net.minecraft;

/**
 * Stand-in for Minecraft's Abilities: a player's creative and flying flags.
 */
public class class_1656 {
    /** ≈instabuild: creative mode. */
    public boolean field_7477;
    /** ≈flying. */
    public boolean field_7479;
}
