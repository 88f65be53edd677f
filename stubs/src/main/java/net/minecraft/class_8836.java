package net.minecraft;

/**
 * Stand-in for Minecraft's VehicleEntity: an entity type the mod tests entities against or hooks into.
 */
public class class_8836 extends class_1297 {
    public class_8836(class_1937 level) {
        super(level);
    }
}
