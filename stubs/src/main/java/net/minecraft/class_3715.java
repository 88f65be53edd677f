package net.minecraft;

/**
 * Stand-in for Minecraft's LecternBlock:
 * a block type the mod tests blocks against or hooks into.
 */
public class class_3715 extends class_2248 {
    public class_3715(String id, boolean solid) {
        super(id, solid);
    }
}
