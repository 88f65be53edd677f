package net.minecraft;

/**
 * Stand-in for Minecraft's Enemy: what marks a monster.
 */
public interface class_1569 {
}
