package net.minecraft;

/**
 * Stand-in for Minecraft's WoolCarpetBlock: a block type the mod tests blocks against or hooks into; its constants in class_2246 are made of this type.
 */
public class class_5815 extends class_2577 {
    public class_5815(String id, boolean solid) {
        super(id, solid);
    }
}
