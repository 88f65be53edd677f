package net.minecraft;

/**
 * Stand-in for Minecraft's DispenserBlock:
 * a block type the mod tests blocks against or hooks into, and the direction it faces.
 */
public class class_2315 extends class_2248 {
    /** ≈FACING. */
    public static final class_2754<class_2350> field_10918 = new class_2754<>("facing");

    public class_2315(String id, boolean solid) {
        super(id, solid);
    }
}
