package net.minecraft.world.level.portal;

/**
 * Stand-in for Minecraft's nether portal shape: named by a mixin, which the stand-in host does not
 * apply, so it holds nothing.
 */
public class PortalShape {
}
