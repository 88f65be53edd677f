package com.belrovo.fabric.mc26_1;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.claims.ClaimTrustLevel;
import com.belrovo.messages.MessageKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Rescues players who used /trapped: the teleport happens here, 200 server ticks later. It is cancelled if the
 * player changed world or moved more than 3 blocks, and fails if no unclaimed spot can be found.
 */
final class FabricPlayerRescue {

    /** 10 seconds at 20 server ticks per second. */
    private static final long RESCUE_DELAY_TICKS = 200;

    /** The maximum distance a player may move before the rescue is aborted. */
    private static final double MAXIMUM_DRIFT = 3.0;

    /** The maximum number of claims to step over in search of free land. */
    private static final int MAXIMUM_CLAIMS_STEPPED_OVER = 10_000;

    private final FabricClaimRepository claims;
    private final FabricDenialFeedback feedback;
    private final FabricSettings settings;
    private final Logger logger;

    /** Pending rescues, keyed by player. */
    private final Map<UUID, Rescue> pending = new HashMap<>();

    /** Server ticks counted since registration, compared against each rescue's due tick. */
    private long tick;

    FabricPlayerRescue(@NotNull FabricClaimRepository claims, @NotNull FabricDenialFeedback feedback,
                       @NotNull FabricSettings settings, @NotNull Logger logger) {
        this.claims = claims;
        this.feedback = feedback;
        this.settings = settings;
        this.logger = logger;
    }

    void register() {
        ModPlatform platform = ModPlatform.current();
        platform.onEndServerTick(this::rescueDue);
        // Dropping the entry on disconnect means a player who rejoins must ask again.
        platform.onPlayerDisconnect((player, server) -> pending.remove(player.getUUID()));
    }

    /**
     * Handles /trapped for this platform.
     *
     * @param sender the player who asked
     * @param args the (unused) label arguments
     * @return always {@code true}
     */
    boolean trapped(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args) {
        ServerPlayer player = sender.requirePlayer();
        if (player == null || !sender.checkPermission("griefprevention.trapped")) {
            return true;
        }
        // A repeat request while one is pending does nothing: no message is sent and the timer is
        // not reset.
        if (pending.containsKey(player.getUUID())) {
            return true; // already pending
        }

        ServerLevel level = FabricVersionCompat.level(player);
        ClaimSnapshot claim = claims.findClaimAt(level, player.blockPosition());
        // A player is not trapped on unclaimed land, or inside a claim where they have build
        // trust.
        if (claim == null || claims.allows(claim, player, ClaimTrustLevel.BUILD)) {
            sender.sendError(MessageKey.NOT_TRAPPED_HERE);
            return true;
        }
        // Only the overworld is allowed. Admin claims also need the setting, since && binds
        // tighter than ||.
        if (level.dimension() != Level.OVERWORLD
                || claim.adminClaim() && !settings.allowTrappedInAdminClaims()) {
            sender.sendError(MessageKey.TRAPPED_WONT_WORK_HERE);
            return true;
        }

        sender.send(FabricDenialFeedback.TextMode.INSTRUCTION, MessageKey.RESCUE_PENDING);
        // Due 200 ticks after the tick counted so far.
        pending.put(player.getUUID(), new Rescue(level, positionOf(player), tick + RESCUE_DELAY_TICKS));
        return true;
    }

    private void rescueDue(@NotNull MinecraftServer server) {
        // The counter advances every tick, even with nothing pending, so due ticks stay 200 real
        // ticks ahead.
        tick++;
        if (pending.isEmpty()) {
            return;
        }
        // Iterates over a copy, because entries are removed inside the loop and removing from the
        // live map would throw ConcurrentModificationException.
        for (var entry : new ArrayList<>(pending.entrySet())) {
            Rescue rescue = entry.getValue();
            if (rescue.dueTick > tick) {
                continue;
            }
            // The entry is removed before acting, so each rescue runs at most once, even if the
            // player is offline.
            pending.remove(entry.getKey());
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player != null) {
                rescue(player, rescue);
            }
        }
    }

    private void rescue(@NotNull ServerPlayer player, @NotNull Rescue rescue) {
        // Levels are compared by reference, so any dimension change aborts the rescue.
        if (FabricVersionCompat.level(player) != rescue.level
                || positionOf(player).distanceTo(rescue.from) > MAXIMUM_DRIFT) {
            feedback.sendError(player, MessageKey.RESCUE_ABORTED_MOVED);
            return;
        }

        // The search starts from where the player stands now, which is within 3 blocks of where
        // they asked.
        BlockPos destination = unclaimedSpot(rescue.level, player.blockPosition());
        if (destination == null) {
            feedback.sendError(player, MessageKey.TRAPPED_WONT_WORK_HERE);
            return;
        }

        player.stopRiding(); // dismount before teleporting
        // Adding 0.5 centres the player in the block column. Y is already the block above the
        // surface.
        player.teleportTo(destination.getX() + 0.5, destination.getY(), destination.getZ() + 0.5);
        logger.info("Rescued trapped player {} from {} to {}.", FabricPlayerLookup.nameOf(player),
                friendly(rescue.level, BlockPos.containing(rescue.from)), friendly(rescue.level, destination));
    }

    /**
     * Searches for a column that is not inside any claim and returns the block above its surface. While a claim
     * blocks the way, it steps just past that claim's minimum corner and tries again.
     *
     * @param level the world to search in
     * @param start where the player stopped
     * @return the block above a free column's surface, or {@code null} if nowhere could be found
     */
    private @Nullable BlockPos unclaimedSpot(@NotNull ServerLevel level, @NotNull BlockPos start) {
        BlockPos candidate = start;
        for (int stepped = 0; stepped < MAXIMUM_CLAIMS_STEPPED_OVER; stepped++) {
            ClaimSnapshot claim = claims.findClaimAt(level, candidate);
            if (claim == null) {
                // Shifting by 4 gives the chunk coordinate, rounding toward negative infinity: x
                // -17 is chunk -2.
                level.getChunk(candidate.getX() >> 4, candidate.getZ() >> 4); // load the chunk before reading its heightmap
                int surface = level.getHeight(Heightmap.Types.WORLD_SURFACE, candidate.getX(), candidate.getZ());
                BlockPos destination = new BlockPos(candidate.getX(), surface, candidate.getZ());
                // The surface block can fall inside a claim even when the starting column was
                // free. In that case this claim is stepped over as well.
                claim = claims.findClaimAt(level, destination);
                if (claim == null) {
                    return destination;
                }
            }
            ClaimBounds bounds = claim.bounds();
            // Steps diagonally to just outside the claim's minimum corner and keeps its minimum Y.
            // For example, minX 100 and minZ 200 give the candidate 99, 199. That spot may lie in
            // another claim, which costs another step.
            candidate = new BlockPos(bounds.minX() - 1, bounds.minY(), bounds.minZ() - 1);
        }
        return null;
    }

    private static @NotNull Vec3 positionOf(@NotNull ServerPlayer player) {
        return new Vec3(player.getX(), player.getY(), player.getZ());
    }

    private @NotNull String friendly(@NotNull ServerLevel level, @NotNull BlockPos position) {
        return claims.worldKey(level) + ": x" + position.getX() + ", z" + position.getZ();
    }

    /** A rescue in progress: where the player was when /trapped was run, and when to act. */
    private static final class Rescue {

        /** The dimension the player was in, used to detect a dimension change while waiting. */
        private final @NotNull ServerLevel level;

        /** The position used to detect whether the player moved. */
        private final @NotNull Vec3 from;

        /** The server tick at which to perform the rescue or alert the player. */
        private final long dueTick;

        private Rescue(@NotNull ServerLevel level, @NotNull Vec3 from, long dueTick) {
            this.level = level;
            this.from = from;
            this.dueTick = dueTick;
        }
    }
}
