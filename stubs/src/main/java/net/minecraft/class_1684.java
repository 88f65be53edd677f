package net.minecraft;

/**
 * Stand-in for Minecraft's ThrownEnderpearl: an entity type the mod tests entities against or hooks into.
 */
public class class_1684 extends class_1676 {
    public class_1684(class_1937 level) {
        super(level);
    }
}
