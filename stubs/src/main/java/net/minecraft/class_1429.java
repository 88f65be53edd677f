package net.minecraft;

/**
 * Stand-in for Minecraft's Animal: an entity type the mod tests entities against or hooks into.
 */
public class class_1429 extends class_1308 {
    public class_1429(class_1937 level) {
        super(level);
    }
}
