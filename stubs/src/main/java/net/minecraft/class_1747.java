package net.minecraft;

/**
 * Stand-in for Minecraft's BlockItem: the item that places its block; it has the block's id.
 */
public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block) {
        super(block.id);
        this.block = block;
    }

    /** ≈getBlock. */
    public class_2248 method_7711() {
        return block;
    }
}
