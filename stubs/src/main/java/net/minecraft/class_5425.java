package net.minecraft;

/**
 * Stand-in for Minecraft's ServerLevelAccessor: a type the mod names in signatures and mixins only.
 */
public interface class_5425 extends class_1936 {
}
