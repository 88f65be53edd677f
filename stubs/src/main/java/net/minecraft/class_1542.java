package net.minecraft;

/**
 * Stand-in for Minecraft's ItemEntity: a dropped item.
 */
public class class_1542 extends class_1297 {
    public class_1542(class_1937 level) {
        super(level);
    }
}
