package net.minecraft;

/**
 * Stand-in for Minecraft's ArmorStand: an entity type the mod tests entities against or hooks into.
 */
public class class_1531 extends class_1309 {
    public class_1531(class_1937 level) {
        super(level);
    }
}
