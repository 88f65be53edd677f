package net.minecraft;

/**
 * Stand-in for Minecraft's BlockAttachedEntity: an entity type the mod tests entities against or hooks into.
 */
public class class_9691 extends class_1297 {
    public class_9691(class_1937 level) {
        super(level);
    }
}
