/*
 * Implements the trapped command as a delayed teleport. The command stores a Rescue with the
 * player's level, position and due tick in pending. The end-of-tick handler advances a tick
 * counter and carries out each rescue that is due, and a disconnect drops any pending entry. A due
 * rescue is cancelled if the player changed level or drifted too far. Otherwise the player is
 * teleported to the first unclaimed surface spot found by stepping past claims.
 */
package com.belrovo.neoforge.mc1_21_10;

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

// Handles the trapped command: moves a player out of a claim they cannot build in after a delay.
final class FabricPlayerRescue {
    /**
     * 200 ticks, which is ten seconds at the standard 20 ticks per second.
     */
    private static final long RESCUE_DELAY_TICKS = 4L * 50L;
    /**
     * Straight-line distance in blocks from the starting position beyond which a due rescue is
     * aborted.
     */
    private static final double MAXIMUM_DRIFT = 3.0;
    /**
     * Bounds the claim-stepping loop so a long chain of claims cannot make the search run without
     * end.
     */
    private static final int MAXIMUM_CLAIMS_STEPPED_OVER = 10_000;

    private final FabricClaimRepository claims;
    private final FabricDenialFeedback feedback;
    private final FabricSettings settings;
    private final Logger logger;

    private final Map<UUID, Rescue> pending = new HashMap<>();
    /**
     * Counts end-of-tick callbacks since register. It starts at 0 and is used only to compute and
     * compare due times.
     */
    private long tick;

    FabricPlayerRescue(@NotNull FabricClaimRepository claims,
                       @NotNull FabricDenialFeedback feedback,
                       @NotNull FabricSettings settings,
                       @NotNull Logger logger) {
        this.claims = claims;
        this.feedback = feedback;
        this.settings = settings;
        this.logger = logger;
    }

    /**
     * Unless this hooks the tick, pending rescues never fire and never leave the map.
     */
    void register() {
        ModPlatform platform = ModPlatform.current();
        platform.onEndServerTick(this::rescueDue);
        platform.onPlayerDisconnect((player, server) -> pending.remove(player.getUUID()));
    }

    boolean trapped(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] arguments) {
        ServerPlayer player = sender.requirePlayer();
        if (player == null || !sender.checkPermission("griefprevention.trapped")) {
            return true;
        }

        if (pending.containsKey(player.getUUID())) {
            // A second request does not reset the countdown.
            return true;
        }

        ServerLevel level = FabricVersionCompat.level(player);
        ClaimSnapshot claim = claims.findClaimAt(level, player.blockPosition());
        // A player counts as trapped only inside a claim where they lack build trust.
        if (claim == null || claims.allows(claim, player, ClaimTrustLevel.BUILD)) {
            sender.sendError(MessageKey.NOT_TRAPPED_HERE);
            return true;
        }
        // Rescue works only in the overworld, and in admin claims only when the setting allows it.
        if (level.dimension() != Level.OVERWORLD || (claim.adminClaim() && !settings.allowTrappedInAdminClaims())) {
            sender.sendError(MessageKey.TRAPPED_WONT_WORK_HERE);
            return true;
        }

        sender.send(FabricDenialFeedback.TextMode.INSTRUCTION, MessageKey.RESCUE_PENDING);
        // The due tick is the current counter plus the delay. Example: a request at tick 1000 is
        // due at 1200.
        pending.put(player.getUUID(), new Rescue(level, positionOf(player), tick + RESCUE_DELAY_TICKS));
        return true;
    }

    private void rescueDue(@NotNull MinecraftServer server) {
        // The counter is incremented before the check, so a rescue due at 1200 runs on the
        // callback that brings tick to 1200.
        tick++;
        if (pending.isEmpty()) {
            return;
        }
        // The entries are iterated over a copy because entries are removed inside the loop.
        for (Map.Entry<UUID, Rescue> entry : new ArrayList<>(pending.entrySet())) {
            Rescue rescue = entry.getValue();
            if (rescue.dueTick > tick) {
                continue;
            }
            pending.remove(entry.getKey());
            // An entry for a player no longer online is removed without any message.
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player != null) {
                rescue(player, rescue);
            }
        }
    }

    private void rescue(@NotNull ServerPlayer player, @NotNull Rescue rescue) {
        // The level is compared by identity with the one saved at request time.
        if (FabricVersionCompat.level(player) != rescue.level || positionOf(player).distanceTo(rescue.from) > MAXIMUM_DRIFT) {
            feedback.sendError(player, MessageKey.RESCUE_ABORTED_MOVED);
            return;
        }

        // The search starts from the player's current block, which is within the allowed drift of
        // the saved position.
        BlockPos destination = unclaimedSpot(rescue.level, player.blockPosition());
        if (destination == null) {
            feedback.sendError(player, MessageKey.TRAPPED_WONT_WORK_HERE);
            return;
        }

        // The player is dismounted first so the teleport moves them and not their vehicle.
        player.stopRiding();
        // Adding 0.5 to X and Z places the player at the centre of the destination block.
        player.teleportTo(destination.getX() + 0.5, destination.getY(), destination.getZ() + 0.5);
        logger.info("Rescued trapped player {} from {} to {}.", FabricPlayerLookup.nameOf(player),
                friendly(rescue.level, BlockPos.containing(rescue.from)), friendly(rescue.level, destination));
    }

    /**
     * Returns an unclaimed surface spot, stepping past each claim in turn to the
     * block beyond its minimum corner. Returns null if too many claims are
     * stepped over.
     */
    @Nullable
    private BlockPos unclaimedSpot(@NotNull ServerLevel level, @NotNull BlockPos from) {
        BlockPos candidate = from;
        for (int stepped = 0; stepped < MAXIMUM_CLAIMS_STEPPED_OVER; stepped++) {
            ClaimSnapshot claim = claims.findClaimAt(level, candidate);
            if (claim == null) {
                // Load the chunk so the surface height is read from real data.
                level.getChunk(candidate.getX() >> 4, candidate.getZ() >> 4);
                int surface = level.getHeight(Heightmap.Types.WORLD_SURFACE, candidate.getX(), candidate.getZ());
                BlockPos destination = new BlockPos(candidate.getX(), surface, candidate.getZ());
                // The surface block itself may lie in a claim. In that case that claim is stepped
                // over on the next pass.
                claim = claims.findClaimAt(level, destination);
                if (claim == null) {
                    return destination;
                }
            }
            ClaimBounds bounds = claim.bounds();
            // The search moves one block diagonally outside the claim's minimum corner, at the
            // claim's minimum Y. Example: with minX 100 and minZ 200, the next candidate is x 99,
            // z 199.
            candidate = new BlockPos(bounds.minX() - 1, bounds.minY(), bounds.minZ() - 1);
        }
        return null;
    }

    private static @NotNull Vec3 positionOf(@NotNull ServerPlayer player) {
        return new Vec3(player.getX(), player.getY(), player.getZ());
    }

    private @NotNull String friendly(@NotNull ServerLevel level, @NotNull BlockPos pos) {
        return claims.worldKey(level) + ": x" + pos.getX() + ", z" + pos.getZ();
    }

    /**
     * An immutable record of one pending rescue, holding the level, the starting position and the
     * tick when it becomes due.
     */
    private static final class Rescue {
        private final @NotNull ServerLevel level;
        private final @NotNull Vec3 from;
        private final long dueTick;

        private Rescue(@NotNull ServerLevel level, @NotNull Vec3 from, long dueTick) {
            this.level = level;
            this.from = from;
            this.dueTick = dueTick;
        }
    }
}
