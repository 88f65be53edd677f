package net.minecraft;

/**
 * Stand-in for Minecraft's JukeboxBlock:
 * a block type the mod tests blocks against or hooks into.
 */
public class class_2387 extends class_2248 {
    public class_2387(String id, boolean solid) {
        super(id, solid);
    }
}
