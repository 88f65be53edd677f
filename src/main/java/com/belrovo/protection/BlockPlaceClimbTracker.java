/*
 * Tracks the player's last supported standing position as a checkpoint and returns it as a
 * teleport target when a denied placement or a rejected climbable block lets the player rise above
 * it. recordSupported stores checkpoints but will not move one upward past an armed correction.
 * denyPlacement arms a pending correction when the player's feet overlap a collision box.
 * denyClimbablePlacement collects rejected climbable blocks near the player and arms a climbable
 * checkpoint. setback consumes both kinds of correction on later movement. Every time is a
 * caller-supplied millisecond value.
 */
package com.belrovo.protection;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Tracks supported standing positions and rejected climbable placements so players can climb up onto their own
 * building without exposing protected solid support blocks.
 */
public final class BlockPlaceClimbTracker
{
    /**
     * Horizontal half-width of the footprint tested by overlapsFeet, so a box beginning more than
     * 0.299 blocks from the centre is not overlapped.
     */
    private static final double HALF_WIDTH = 0.299;
    /**
     * Both deny methods ignore a checkpoint recorded more than two seconds earlier.
     */
    private static final long CHECKPOINT_MAX_AGE_MILLIS = 2_000L;
    /**
     * How long a pending or climbable correction stays armed after the denial that armed it.
     */
    private static final long CORRECTION_WINDOW_MILLIS = 750L;

    private @Nullable Position supported;
    private long supportedAt;
    /**
     * Armed by denyPlacement and returned by setback once the player rises above it before
     * pendingUntil.
     */
    private @Nullable Position pending;
    private long pendingUntil;
    /**
     * Non-null means a climbable attempt is armed; it keeps the first checkpoint even across
     * repeated placements.
     */
    private @Nullable Position climbableCheckpoint;
    private final List<BlockPoint> rejectedClimbables = new ArrayList<>();
    private long climbableUntil;
    /**
     * Stays set once the player's block cell matched a rejected climbable, until the attempt is
     * reset.
     */
    private boolean touchedClimbable;

    public static final class Position
    {
        public final double x;
        public final double y;
        public final double z;

        public Position(double x, double y, double z)
        {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    public static final class Box
    {
        public final double minX;
        public final double minY;
        public final double minZ;
        public final double maxX;
        public final double maxY;
        public final double maxZ;

        public Box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ)
        {
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.maxX = maxX;
            this.maxY = maxY;
            this.maxZ = maxZ;
        }

        /**
         * Ignores Y and the box's vertical extent: for x = 10.5 and minX = 11.0, 10.799 > 11.0
         * fails, so there is no overlap.
         */
        public boolean overlapsFeet(Position position)
        {
            return position.x + HALF_WIDTH > minX && position.x - HALF_WIDTH < maxX
                    && position.z + HALF_WIDTH > minZ && position.z - HALF_WIDTH < maxZ;
        }

        /**
         * The 1.0E-7 margin on every axis means boxes that only share a face do not intersect.
         */
        public boolean intersects(Box other)
        {
            return maxX > other.minX + 1.0E-7
                    && minX < other.maxX - 1.0E-7
                    && maxY > other.minY + 1.0E-7
                    && minY < other.maxY - 1.0E-7
                    && maxZ > other.minZ + 1.0E-7
                    && minZ < other.maxZ - 1.0E-7;
        }
    }

    public void recordSupported(Position position, long nowMillis)
    {
        // Refusing a higher position keeps the checkpoint below what an armed correction would
        // undo.
        if (pending != null && nowMillis <= pendingUntil && position.y > pending.y + 0.05) return;
        // hasClimbableAttempt also expires a stale attempt before the height check.
        if (hasClimbableAttempt(nowMillis) && position.y > climbableCheckpoint.y + 0.05) return;
        supported = position;
        supportedAt = nowMillis;
    }

    /**
     * @return a position to teleport to when this tracker determines a block placement should be denied
     */
    public @Nullable Position denyPlacement(Position current, List<Box> collision, long nowMillis)
    {
        // A negative age means the clock went backwards and, like an age over two seconds,
        // disables the check.
        if (supported == null || nowMillis - supportedAt < 0 || nowMillis - supportedAt > CHECKPOINT_MAX_AGE_MILLIS || !nearby(supported, current)) return null;

        for (Box box : collision)
        {
            // Only the first matching box counts; for a box spanning y 64 to 65, y from 63.95 to
            // 66.5 matches.
            if (!box.overlapsFeet(current) || current.y < box.minY - 0.05 || current.y > box.maxY + 1.5) continue;
            pending = supported;
            pendingUntil = nowMillis + CORRECTION_WINDOW_MILLIS;
            // Returns null unless the player is already more than 0.05 above the checkpoint;
            // otherwise the correction waits for later movement packets.
            return setback(current, nowMillis);
        }
        return null;
    }

    /**
     * @return a position to teleport to after a movement packet
     */
    public @Nullable Position setback(Position current, long nowMillis)
    {
        if (pending != null)
        {
            // A pending correction is dropped once expired or once the player leaves the
            // checkpoint's neighbourhood.
            if (nowMillis > pendingUntil || !nearby(pending, current)) pending = null;
            else if (current.y > pending.y + 0.05)
            {
                Position result = pending;
                pending = null;
                // A pending setback also cancels any climbable attempt, because the player is
                // being moved back anyway.
                allowRealClimbing();
                return result;
            }
        }

        if (!hasClimbableAttempt(nowMillis)) return null;
        if (!nearby(climbableCheckpoint, current))
        {
            // Moving out of range abandons the climbable attempt rather than teleporting.
            allowRealClimbing();
            return null;
        }

        for (BlockPoint block : rejectedClimbables)
        {
            // Cells come from flooring each coordinate, so (10.3, 65.0, -4.2) lies in block (10,
            // 65, -5).
            if (Math.floor(current.x) == block.x() && Math.floor(current.y) == block.y() && Math.floor(current.z) == block.z()) touchedClimbable = true;
        }

        // Teleports only after a rejected block was touched and the player is more than 0.05 above
        // the checkpoint.
        if (touchedClimbable && !(current.y <= climbableCheckpoint.y + 0.05))
        {
            Position result = climbableCheckpoint;
            allowRealClimbing();
            return result;
        }
        return null;
    }

    /**
     * Remembers climbable placements near a supported checkpoint so that climbing on them can be undone.
     *
     * @return a position to teleport to if the player has climbed a rejected climbable block
     */
    public @Nullable Position denyClimbablePlacement(Position current, List<BlockPoint> climbables, long nowMillis)
    {
        if (supported == null || nowMillis - supportedAt < 0 || nowMillis - supportedAt > CHECKPOINT_MAX_AGE_MILLIS || !nearby(supported, current)) return null;

        // Expires a stale climbable attempt before recording new ones.
        hasClimbableAttempt(nowMillis);

        for (BlockPoint block : climbables)
        {
            // A block counts when its centre is within 1.5 on X and Z and its Y is within one
            // layer: x = 10.2 against block 11 gives 1.3 and passes.
            if (Math.abs(current.x - (block.x() + 0.5)) > 1.5 || Math.abs(current.z - (block.z() + 0.5)) > 1.5
                    || Math.abs(Math.floor(current.y) - block.y()) > 1.0) continue;

            if (climbableCheckpoint == null) climbableCheckpoint = supported;
            // Each in-range block pushes the deadline to 750 ms from now.
            climbableUntil = nowMillis + CORRECTION_WINDOW_MILLIS;
            if (!rejectedClimbables.contains(block))
            {
                // The list holds at most 32 blocks, evicting the oldest first.
                if (rejectedClimbables.size() == 32) rejectedClimbables.remove(0);
                rejectedClimbables.add(block);
            }
        }

        return setback(current, nowMillis);
    }

    public boolean hasClimbableAttempt(long nowMillis)
    {
        // Callers that only ask also expire a stale attempt as a side effect.
        if (climbableCheckpoint != null && nowMillis > climbableUntil) allowRealClimbing();
        return climbableCheckpoint != null;
    }

    /**
     * Resets only the climbable state; supported and pending are untouched.
     */
    public void allowRealClimbing()
    {
        climbableCheckpoint = null;
        rejectedClimbables.clear();
        touchedClimbable = false;
    }

    public void clear()
    {
        supported = null;
        pending = null;
        allowRealClimbing();
    }

    private static boolean nearby(Position anchor, Position position)
    {
        double dx = anchor.x - position.x;
        double dz = anchor.z - position.z;
        // A horizontal radius of four blocks and a height from 0.05 below to 3.0 above: anchor y
        // 64 accepts 63.95 to 67.
        return dx * dx + dz * dz <= 4 * 4 && position.y >= anchor.y - 0.05 && position.y <= anchor.y + 3.0;
    }
}
