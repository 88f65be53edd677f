package net.minecraft;

/**
 * Stand-in for Minecraft's EndCrystal: an entity type the mod tests entities against or hooks into.
 */
public class class_1511 extends class_1297 {
    public class_1511(class_1937 level) {
        super(level);
    }
}
