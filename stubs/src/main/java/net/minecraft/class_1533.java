package net.minecraft;

/**
 * Stand-in for Minecraft's ItemFrame: an entity type the mod tests entities against or hooks into.
 */
public class class_1533 extends class_1530 {
    public class_1533(class_1937 level) {
        super(level);
    }
}
