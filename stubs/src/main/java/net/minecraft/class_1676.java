package net.minecraft;

/**
 * Stand-in for Minecraft's Projectile: an entity type the mod tests entities against or hooks into.
 */
public class class_1676 extends class_1297 {
    public class_1676(class_1937 level) {
        super(level);
    }
}
