package net.minecraft;

/**
 * Stand-in for Minecraft's LightningBolt: an entity type the mod tests entities against or hooks into.
 */
public class class_1538 extends class_1297 {
    public class_1538(class_1937 level) {
        super(level);
    }
}
