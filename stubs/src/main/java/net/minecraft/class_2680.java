package net.minecraft;

/**
 * Stand-in for Minecraft's BlockState: a state of a block. The stand-in's blocks have one state
 * each, without properties.
 */
public final class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    /** ≈getBlock. */
    public class_2248 method_26204() {
        return block;
    }

    /** ≈is(Block). */
    public boolean method_27852(class_2248 other) {
        return block == other;
    }

    /** ≈is(TagKey). */
    public boolean method_26164(class_6862<class_2248> tag) {
        return tag.contains(block);
    }

    /** ≈isAir. */
    public boolean method_26215() {
        return block == class_2246.field_10124;
    }

    /** ≈liquid. */
    public boolean method_51176() {
        return block == class_2246.field_10382 || block == class_2246.field_10164;
    }

    /** ≈isSolid. */
    public boolean method_51367() {
        return block.solid;
    }

    /** ≈getCollisionShape. */
    public class_265 method_26220(class_1922 level, class_2338 pos) {
        return block.solid ? class_265.BLOCK : class_265.EMPTY;
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
