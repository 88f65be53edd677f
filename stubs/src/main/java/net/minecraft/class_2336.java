package net.minecraft;

/**
 * Stand-in for Minecraft's EnderChestBlock: a block type the mod tests blocks against or hooks into; its constants in class_2246 are made of this type.
 */
public class class_2336 extends class_2248 {
    public class_2336(String id, boolean solid) {
        super(id, solid);
    }
}
