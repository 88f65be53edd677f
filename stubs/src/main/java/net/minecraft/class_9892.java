package net.minecraft;

/**
 * Stand-in for Minecraft's ServerExplosion: a type the mod names in signatures and mixins only.
 */
public class class_9892 implements class_1927 {
}
