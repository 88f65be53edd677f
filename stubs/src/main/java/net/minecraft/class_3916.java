package net.minecraft;

/**
 * Stand-in for Minecraft's LecternMenu: a type the mod names in signatures and mixins only.
 */
public class class_3916 extends class_1703 {
}
