package net.minecraft;

/**
 * Stand-in for Minecraft's AreaEffectCloud: an entity type the mod tests entities against or hooks into.
 */
public class class_1295 extends class_1297 {
    public class_1295(class_1937 level) {
        super(level);
    }
}
