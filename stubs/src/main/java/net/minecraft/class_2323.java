package net.minecraft;

/**
 * Stand-in for Minecraft's DoorBlock: a block type the mod tests blocks against or hooks into; its constants in class_2246 are made of this type.
 */
public class class_2323 extends class_2248 {
    public class_2323(String id, boolean solid) {
        super(id, solid);
    }
}
