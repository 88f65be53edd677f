package net.minecraft.world.level.material;

/**
 * Stand-in for Minecraft's fluid state: a type the mod names in signatures only.
 */
public final class FluidState {
}
