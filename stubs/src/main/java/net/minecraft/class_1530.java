package net.minecraft;

/**
 * Stand-in for Minecraft's HangingEntity: an entity type the mod tests entities against or hooks into.
 */
public class class_1530 extends class_9691 {
    public class_1530(class_1937 level) {
        super(level);
    }
}
