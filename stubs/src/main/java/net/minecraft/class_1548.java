package net.minecraft;

/**
 * Stand-in for Minecraft's Creeper: a monster that explodes.
 */
public class class_1548 extends class_1309 implements class_1569 {
    public class_1548(class_1937 level) {
        super(level);
    }
}
