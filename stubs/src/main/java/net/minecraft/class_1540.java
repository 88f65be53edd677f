package net.minecraft;

/**
 * Stand-in for Minecraft's FallingBlockEntity: a falling block.
 */
public class class_1540 extends class_1297 {
    private final class_2680 state;

    public class_1540(class_1937 level, class_2680 state) {
        super(level);
        this.state = state;
    }

    /** ≈getBlockState. */
    public class_2680 method_6964() {
        return state;
    }
}
