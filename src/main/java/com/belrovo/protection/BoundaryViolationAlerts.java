/*
 * Deduplicates denied piston and liquid boundary crossings per owner and batches them into delayed
 * messages. record drops that owner's entries older than five minutes and returns early when a
 * live entry of the same kind, direction and world covers the point. Otherwise it stores a new
 * entry and either counts the crossing into a matching pending burst or opens one. due hands out
 * and removes bursts at least two seconds old, and forget discards an owner's state. The methods
 * that read or change this state synchronize on the instance.
 */
package com.belrovo.protection;

import com.belrovo.messages.MessageKey;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Aggregates denied piston and liquid boundary crossings into short per-player messages.
 */
public final class BoundaryViolationAlerts
{
    /** Pistons can only affect their immediate movement source, so only that block is tracked. */
    public static final int PISTON_RADIUS = 0;
    /** Water can affect an eight-block neighbourhood in every direction. */
    public static final int WATER_RADIUS = 8;
    /** Classic lava has a five-block neighbourhood. */
    public static final int LAVA_RADIUS = 5;
    /** Nether lava has an eight-block neighbourhood. */
    public static final int NETHER_LAVA_RADIUS = 8;

    /**
     * Expiry is applied lazily, only while record scans that owner's entries.
     */
    static final long EXPIRY_MILLIS = 5L * 60L * 1000L;
    /**
     * Measured from a burst's first crossing; later crossings raise its count without extending
     * the window.
     */
    static final long BURST_WINDOW_MILLIS = 2_000L;
    static final int MAX_TRACKED_PER_OWNER = 200;

    /**
     * Each deque is oldest first; an owner's deque is removed only by forget.
     */
    private final Map<UUID, Deque<Tracked>> tracked = new HashMap<>();
    private final List<Burst> pending = new ArrayList<>();

    /**
     * Water is 8 in any dimension; lava is 8 in the Nether and 5 elsewhere.
     */
    public static int liquidRadius(boolean lava, boolean nether)
    {
        if (!lava) return WATER_RADIUS;
        return nether ? NETHER_LAVA_RADIUS : LAVA_RADIUS;
    }

    /**
     * Records one denied boundary crossing. A new crossing covered by an existing tracked area is ignored. Otherwise
     * it starts or extends the recipient's aggregation burst.
     */
    public synchronized void record(
            @NotNull UUID owner,
            @NotNull String world,
            int x,
            int y,
            int z,
            @NotNull Kind kind,
            @NotNull Direction direction,
            int radius,
            long now)
    {
        Deque<Tracked> ownerViolations = tracked.computeIfAbsent(owner, ignored -> new ArrayDeque<>());
        for (Iterator<Tracked> iterator = ownerViolations.iterator(); iterator.hasNext(); )
        {
            Tracked violation = iterator.next();
            if (now - violation.timestamp > EXPIRY_MILLIS)
            {
                iterator.remove();
                continue;
            }
            // Returning here stops the scan, so expired entries after the covering one stay until
            // a later call.
            if (violation.covers(world, x, y, z, kind, direction)) return;
        }

        while (ownerViolations.size() >= MAX_TRACKED_PER_OWNER) ownerViolations.pollFirst();
        // The new entry covers the area given by this crossing's own radius.
        ownerViolations.addLast(new Tracked(world, x, y, z, kind, direction, radius, now));

        for (Burst burst : pending)
        {
            // Matching ignores coordinates, so the burst keeps the first crossing's position.
            if (burst.owner.equals(owner) && burst.kind == kind && burst.direction == direction && burst.world.equals(world))
            {
                burst.count++;
                return;
            }
        }
        pending.add(new Burst(owner, world, x, y, z, kind, direction, now));
    }

    public synchronized @NotNull List<Burst> due(long now)
    {
        List<Burst> ready = new ArrayList<>();
        for (Iterator<Burst> iterator = pending.iterator(); iterator.hasNext(); )
        {
            Burst burst = iterator.next();
            // For a first crossing at 1000 ms, the burst is due at 3000 ms; with none due, the
            // result is empty.
            if (now - burst.firstTimestamp >= BURST_WINDOW_MILLIS)
            {
                iterator.remove();
                ready.add(burst);
            }
        }
        return ready;
    }

    public synchronized void forget(@NotNull UUID owner)
    {
        tracked.remove(owner);
        // Also drops bursts not yet due, so their messages are never produced.
        pending.removeIf(burst -> burst.owner.equals(owner));
    }

    public static enum Kind
    {
        /**
         * The label fills the kind slot of the burst summary arguments.
         */
        PISTON("piston"), LIQUID("liquid");

        private final @NotNull String label;
        Kind(@NotNull String label)
        {
            this.label = label;
        }

        public @NotNull String label()
        {
            return label;
        }
    }

    public static enum Direction
    {
        EXTERNAL,
        INTERNAL
    }

    /**
     * One outgoing message, aggregating crossings of one kind, direction and world for one owner.
     */
    public static final class Burst
    {
        private final @NotNull UUID owner;
        private final @NotNull String world;
        private final int x;
        private final int y;
        private final int z;
        private final @NotNull Kind kind;
        private final @NotNull Direction direction;
        private final long firstTimestamp;
        private int count = 1;

        private Burst(
                @NotNull UUID owner,
                @NotNull String world,
                int x,
                int y,
                int z,
                @NotNull Kind kind,
                @NotNull Direction direction,
                long firstTimestamp)
        {
            this.owner = owner;
            this.world = world;
            this.x = x;
            this.y = y;
            this.z = z;
            this.kind = kind;
            this.direction = direction;
            this.firstTimestamp = firstTimestamp;
        }

        public @NotNull UUID owner()
        {
            return owner;
        }

        public @NotNull String world()
        {
            return world;
        }

        public int count()
        {
            return count;
        }

        public @NotNull MessageKey message()
        {
            // Any burst of two or more uses the summary key, whatever its kind.
            if (count > 1) return MessageKey.BOUNDARY_VIOLATION_BURST_SUMMARY;
            if (kind == Kind.PISTON)
            {
                return direction == Direction.EXTERNAL
                        ? MessageKey.EXTERNAL_PISTON_BOUNDARY_VIOLATION
                        : MessageKey.INTERNAL_PISTON_BOUNDARY_VIOLATION;
            }
            return direction == Direction.EXTERNAL
                    ? MessageKey.EXTERNAL_LIQUID_BOUNDARY_VIOLATION
                    : MessageKey.INTERNAL_LIQUID_BOUNDARY_VIOLATION;
        }

        /**
         * These arguments must match message(): a single crossing gives [x, y, z], while three
         * liquid crossings at (10, 64, -2) give ["3", "liquid", "10", "64", "-2"].
         */
        public @NotNull String @NotNull [] arguments()
        {
            String [] position = { String.valueOf(x), String.valueOf(y), String.valueOf(z) };
            if (count == 1) return position;
            return new String [] { String.valueOf(count), kind.label(), position[0], position[1], position[2] };
        }
    }

    /**
     * An area whose later crossings record ignores until the entry expires.
     */
    private static final class Tracked
    {
        private final @NotNull String world;
        private final int x;
        private final int y;
        private final int z;
        private final @NotNull Kind kind;
        private final @NotNull Direction direction;
        private final int radius;
        private final long timestamp;

        private Tracked(
                @NotNull String world,
                int x,
                int y,
                int z,
                @NotNull Kind kind,
                @NotNull Direction direction,
                int radius,
                long timestamp)
        {
            this.world = world;
            this.x = x;
            this.y = y;
            this.z = z;
            this.kind = kind;
            this.direction = direction;
            this.radius = radius;
            this.timestamp = timestamp;
        }

        private boolean covers(@NotNull String otherWorld, int otherX, int otherY, int otherZ, @NotNull Kind otherKind, @NotNull Direction otherDirection)
        {
            // A cube of side 2·radius+1: water at (0,64,0) covers (8,56,-8) but not (9,64,0), and
            // piston radius 0 covers only the same block.
            return otherKind == kind
                    && otherDirection == direction
                    && otherWorld.equals(world)
                    && Math.abs(otherX - x) <= radius
                    && Math.abs(otherY - y) <= radius
                    && Math.abs(otherZ - z) <= radius;
        }
    }
}
