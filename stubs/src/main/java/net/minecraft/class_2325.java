package net.minecraft;

/**
 * Stand-in for Minecraft's DropperBlock: a block type the mod tests blocks against or hooks into; its constants in class_2246 are made of this type.
 */
public class class_2325 extends class_2315 {
    public class_2325(String id, boolean solid) {
        super(id, solid);
    }
}
