package net.minecraft.world.damagesource;

/**
 * Stand-in for Minecraft's damage source: a parameter type in mixin handlers.
 */
public class DamageSource {
}
