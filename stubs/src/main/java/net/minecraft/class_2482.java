package net.minecraft;

/**
 * Stand-in for Minecraft's SlabBlock: a block type the mod tests blocks against or hooks into; its constants in class_2246 are made of this type.
 */
public class class_2482 extends class_2248 {
    public class_2482(String id, boolean solid) {
        super(id, solid);
    }
}
