package net.minecraft;

/**
 * Stand-in for Minecraft's BlockHitResult: a click on a face of a block, or a look that hit nothing.
 */
public class class_3965 extends class_239 {
    private final class_2350 direction;
    private final class_2338 pos;
    private final boolean miss;

    public class_3965(class_243 location, class_2350 direction, class_2338 pos, boolean inside) {
        this(location, direction, pos, false, inside);
    }

    private class_3965(class_243 location, class_2350 direction, class_2338 pos, boolean miss, boolean inside) {
        super(location);
        this.direction = direction;
        this.pos = pos;
        this.miss = miss;
    }

    /** ≈miss: a look that hit no block. */
    public static class_3965 method_17778(class_243 location, class_2350 direction, class_2338 pos) {
        return new class_3965(location, direction, pos, true, false);
    }

    /** ≈getBlockPos. */
    public class_2338 method_17777() {
        return pos;
    }

    /** ≈getDirection: the face that was hit. */
    public class_2350 method_17780() {
        return direction;
    }

    @Override
    public class_240 method_17783() {
        return miss ? class_240.field_1333 : class_240.field_1332;
    }
}
