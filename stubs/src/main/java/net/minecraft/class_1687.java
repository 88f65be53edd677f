package net.minecraft;

/**
 * Stand-in for Minecraft's WitherSkull: a wither's exploding projectile.
 */
public class class_1687 extends class_1676 {
    public class_1687(class_1937 level) {
        super(level);
    }
}
