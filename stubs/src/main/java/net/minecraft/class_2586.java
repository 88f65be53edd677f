package net.minecraft;

/**
 * Stand-in for Minecraft's BlockEntity: the extra data of a block, at its position in its level.
 */
public class class_2586 {
    private final class_1937 level;
    private final class_2338 pos;

    public class_2586(class_1937 level, class_2338 pos) {
        this.level = level;
        this.pos = pos;
    }

    /** ≈getLevel. */
    public class_1937 method_10997() {
        return level;
    }

    /** ≈getBlockPos. */
    public class_2338 method_11016() {
        return pos;
    }
}
