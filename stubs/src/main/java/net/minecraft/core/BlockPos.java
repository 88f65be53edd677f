package net.minecraft.core;

/**
 * Stand-in for Minecraft's block position: an immutable block coordinate, plus the mutable cursor
 * that scans use.
 */
public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** The block that holds the given point. */
    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos containing(Position position) {
        return containing(position.x(), position.y(), position.z());
    }

    /** This position, or an immutable copy of a mutable one. */
    public BlockPos immutable() {
        return this;
    }

    public BlockPos above() {
        return above(1);
    }

    public BlockPos above(int distance) {
        return relative(Direction.UP, distance);
    }

    public BlockPos relative(Direction direction, int distance) {
        return new BlockPos(getX() + direction.getStepX() * distance, getY() + direction.getStepY() * distance,
                getZ() + direction.getStepZ() * distance);
    }

    /**
     * Stand-in for Minecraft's mutable block position: one cursor reused across a scan.
     */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        public MutableBlockPos set(int x, int y, int z) {
            setCoordinates(x, y, z);
            return this;
        }

        @Override
        public BlockPos immutable() {
            return new BlockPos(getX(), getY(), getZ());
        }
    }
}
