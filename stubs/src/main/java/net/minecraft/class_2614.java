package net.minecraft;

/**
 * Stand-in for Minecraft's HopperBlockEntity: a hopper, a container at its block.
 */
public class class_2614 extends class_2586 implements class_1263 {
    public class_2614(class_1937 level, class_2338 pos) {
        super(level, pos);
    }
}
