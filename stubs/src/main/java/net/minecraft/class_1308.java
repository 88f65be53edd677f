package net.minecraft;

/**
 * Stand-in for Minecraft's Mob: an entity type the mod tests entities against or hooks into.
 */
public class class_1308 extends class_1309 {
    public class_1308(class_1937 level) {
        super(level);
    }
}
