package net.minecraft.world.entity.monster;

/**
 * Stand-in for Minecraft's enemy: what marks a monster.
 */
public interface Enemy {
}
