package net.minecraft;

/**
 * Stand-in for Minecraft's WitherBoss: a monster whose explosions the mod tells apart.
 */
public class class_1528 extends class_1309 implements class_1569 {
    public class_1528(class_1937 level) {
        super(level);
    }
}
