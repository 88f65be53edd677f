package net.minecraft;

/**
 * Stand-in for Minecraft's Display: a display entity. Its setters are reached through the mod's
 * invoker mixins, which the stand-in host does not apply.
 */
public class class_8113 extends class_1297 {
    public class_8113(class_1937 level) {
        super(level);
    }

    /** Stand-in for Minecraft's Display.BlockDisplay: a display showing a block. */
    public static class class_8115 extends class_8113 {
        public class_8115(class_1937 level) {
            super(level);
        }
    }
}
