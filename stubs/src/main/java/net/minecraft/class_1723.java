package net.minecraft;

/**
 * Stand-in for Minecraft's InventoryMenu: a type the mod names in signatures and mixins only.
 */
public class class_1723 extends class_1703 {
}
