package net.minecraft;

/**
 * Stand-in for Minecraft's ShulkerBoxBlock:
 * a block type the mod tests blocks against or hooks into.
 */
public class class_2480 extends class_2248 {
    public class_2480(String id, boolean solid) {
        super(id, solid);
    }
}
