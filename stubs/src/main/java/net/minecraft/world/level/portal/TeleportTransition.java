package net.minecraft.world.level.portal;

/**
 * Stand-in for Minecraft's teleport transition: the return type of a portal lookup that a mixin
 * wraps.
 */
public record TeleportTransition() {
}
