package net.minecraft;

/**
 * Stand-in for Minecraft's BlockSource: the dispenser a dispense behaviour runs for.
 */
public final class class_2342 {
    private final class_3218 level;
    private final class_2338 pos;

    public class_2342(class_3218 level, class_2338 pos) {
        this.level = level;
        this.pos = pos;
    }

    /** ≈level. */
    public class_3218 comp_1967() {
        return level;
    }

    /** ≈pos. */
    public class_2338 comp_1968() {
        return pos;
    }
}
