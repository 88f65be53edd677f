package net.minecraft;

/**
 * Stand-in for Minecraft's BlockPos: the position of one block.
 */
public class class_2338 extends class_2382 {
    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    /** ≈containing: the block holding the point. */
    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** ≈containing(Position). */
    public static class_2338 method_49638(class_2374 position) {
        return method_49637(position.method_10216(), position.method_10214(), position.method_10215());
    }

    /** ≈immutable: a position that later changes of this one leave alone. */
    public class_2338 method_10062() {
        return this;
    }

    /** ≈above. */
    public class_2338 method_10084() {
        return method_10086(1);
    }

    /** ≈above(int). */
    public class_2338 method_10086(int distance) {
        return new class_2338(x, y + distance, z);
    }

    /** ≈relative(Direction, int). */
    public class_2338 method_10079(class_2350 direction, int distance) {
        return new class_2338(x + direction.stepX * distance, y + direction.stepY * distance,
                z + direction.stepZ * distance);
    }

    /**
     * Stand-in for Minecraft's BlockPos.MutableBlockPos: a position that is moved in place.
     */
    public static class class_2339 extends class_2338 {
        public class_2339() {
            super(0, 0, 0);
        }

        /** ≈set. */
        public class_2339 method_10103(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        @Override
        public class_2338 method_10062() {
            return new class_2338(x, y, z);
        }
    }
}
