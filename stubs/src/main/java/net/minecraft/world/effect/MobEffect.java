package net.minecraft.world.effect;

/**
 * Stand-in for Minecraft's mob effect: registered in {@link MobEffects}.
 */
public class MobEffect {
}
