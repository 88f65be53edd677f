package net.minecraft;

/**
 * Stand-in for Minecraft's WallTorchBlock: a block type the mod tests blocks against or hooks into; its constants in class_2246 are made of this type.
 */
public class class_2555 extends class_2527 {
    public class_2555(String id, boolean solid) {
        super(id, solid);
    }
}
