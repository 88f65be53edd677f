package net.minecraft;

/**
 * Stand-in for Minecraft's PortalShape: a type the mod names in signatures and mixins only.
 */
public class class_2424 {
}
