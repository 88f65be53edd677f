package net.minecraft.world.level.material;

/**
 * Stand-in for Minecraft's flowing fluid: the target of a mixin.
 */
public abstract class FlowingFluid {
}
