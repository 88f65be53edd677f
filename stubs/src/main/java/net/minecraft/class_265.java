package net.minecraft;

import java.util.List;

/**
 * Stand-in for Minecraft's VoxelShape: a shape made of boxes relative to the block corner.
 */
public final class class_265 {
    /** A full block. */
    static final class_265 BLOCK = new class_265(List.of(new class_238(0, 0, 0, 1, 1, 1)));
    /** No shape at all. */
    static final class_265 EMPTY = new class_265(List.of());

    private final List<class_238> boxes;

    private class_265(List<class_238> boxes) {
        this.boxes = boxes;
    }

    /** ≈toAabbs. */
    public List<class_238> method_1090() {
        return boxes;
    }
}
