package net.minecraft.world.entity.player;

/**
 * Stand-in for Minecraft's player abilities: creative building and flying.
 */
public class Abilities {
    public boolean instabuild;
    public boolean flying;
}
