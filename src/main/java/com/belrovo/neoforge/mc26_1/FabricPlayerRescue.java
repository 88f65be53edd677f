package com.belrovo.neoforge.mc26_1;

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
 * The rescue flow that {@code /trapped} starts: report that help is coming, wait a delay, then teleport
 * the player somewhere not claimed — provided they haven't moved away in the meantime.
 */
final class FabricPlayerRescue {
    /** The delay before {@code /trapped} actually teleports the player. */
    private static final long RESCUE_DELAY_TICKS = 200L;

    /** How far a player may move before we conclude they no longer need rescuing (3 blocks). */
    private static final double MAXIMUM_DRIFT = 3.0;

    /** Caps how many claims the teleport-target search steps past. */
    private static final int MAXIMUM_CLAIMS_STEPPED_OVER = 10_000;

    private final FabricClaimRepository claims;
    private final FabricDenialFeedback feedback;
    private final FabricSettings settings;
    private final Logger logger;

    /** Players waiting out {@link #RESCUE_DELAY_TICKS} before being teleported free, keyed by UUID. */
    private final Map<UUID, Rescue> pending = new HashMap<>();
    /**
     * Counts end-of-server ticks since registration. Every dueTick is measured against this
     * counter, so 200 ticks is 10 seconds at 20 ticks per second.
     */
    private long tick;

    FabricPlayerRescue(
        @NotNull FabricClaimRepository claims,
        @NotNull FabricDenialFeedback feedback,
        @NotNull FabricSettings settings,
        @NotNull Logger logger
    ) {
        this.claims = claims;
        this.feedback = feedback;
        this.settings = settings;
        this.logger = logger;
    }

    /** Registers the per-tick rescue processor and disconnect cleanup. */
    void register() {
        ModPlatform platform = ModPlatform.current();
        platform.onEndServerTick(this::rescueDue);
        // A player who disconnects loses their pending rescue, so it never fires on a later login.
        platform.onPlayerDisconnect((player, server) -> pending.remove(player.getUUID()));
    }

    /** Validates the request, schedules the rescue, and tells the player when help is due. */
    boolean trapped(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args) {
        ServerPlayer player = sender.requirePlayer();
        if (player == null || !sender.checkPermission("griefprevention.trapped")) return true;
        // A repeated /trapped while one is pending is ignored and does not restart the delay.
        if (pending.containsKey(player.getUUID())) return true;

        ServerLevel level = FabricVersionCompat.level(player);
        ClaimSnapshot claim = claims.findClaimAt(level, player.blockPosition());
        // A player is not trapped outside claims or where they have build trust.
        if (claim == null || claims.allows(claim, player, ClaimTrustLevel.BUILD)) {
            sender.sendError(MessageKey.NOT_TRAPPED_HERE);
            return true;
        }
        // Only works in the overworld, and in admin claims only when the settings allow it.
        if (level.dimension() != Level.OVERWORLD || (claim.adminClaim() && !settings.allowTrappedInAdminClaims())) {
            sender.sendError(MessageKey.TRAPPED_WONT_WORK_HERE);
            return true;
        }

        sender.send(FabricDenialFeedback.TextMode.INSTRUCTION, MessageKey.RESCUE_PENDING);
        // The world and position are captured now, and rescue() compares against them when the
        // delay ends.
        pending.put(player.getUUID(), new Rescue(level, positionOf(player), tick + RESCUE_DELAY_TICKS));
        return true;
    }

    // ── Internals ────────────────────────────────────────────────────────────

    /** Counts ticks and fires the rescues whose delay has passed. */
    private void rescueDue(@NotNull MinecraftServer server) {
        tick++;
        if (pending.isEmpty()) return;
        // Iterates over a copy because due entries are removed inside the loop.
        for (Map.Entry<UUID, Rescue> entry : new ArrayList<>(pending.entrySet())) {
            Rescue rescue = entry.getValue();
            // A rescue fires on the first tick where tick reaches dueTick.
            if (rescue.dueTick > tick) {
                continue;
            }
            pending.remove(entry.getKey());
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player != null) {
                rescue(player, rescue);
            }
        }
    }

    /** Teleports the player to the nearest unclaimed spot, unless they changed world or moved too far. */
    private void rescue(@NotNull ServerPlayer player, @NotNull Rescue rescue) {
        // Levels are compared by identity, so any dimension change aborts the rescue.
        if (FabricVersionCompat.level(player) != rescue.level
            || positionOf(player).distanceTo(rescue.from) > MAXIMUM_DRIFT) {
            feedback.sendError(player, MessageKey.RESCUE_ABORTED_MOVED);
            return;
        }

        BlockPos destination = unclaimedSpot(rescue.level, player.blockPosition());
        if (destination == null) {
            feedback.sendError(player, MessageKey.TRAPPED_WONT_WORK_HERE);
            return;
        }

        player.stopRiding();
        // Adding 0.5 centres the player on the block column.
        player.teleportTo(destination.getX() + 0.5, destination.getY(), destination.getZ() + 0.5);
        logger.info("Rescued trapped player {} from {} to {}.",
            FabricPlayerLookup.nameOf(player), friendly(rescue.level, BlockPos.containing(rescue.from)),
            friendly(rescue.level, destination));
    }

    /**
     * The first spot outside every claim, stepping past any claim it lands in, placed on the terrain
     * surface at that column.
     */
    @Nullable
    private BlockPos unclaimedSpot(@NotNull ServerLevel level, @NotNull BlockPos from) {
        BlockPos candidate = from;
        for (int stepped = 0; stepped < MAXIMUM_CLAIMS_STEPPED_OVER; stepped++) {
            ClaimSnapshot claim = claims.findClaimAt(level, candidate);
            if (claim == null) {
                // Loads the chunk (block coordinates shifted right by 4) so the heightmap read
                // reflects that column.
                level.getChunk(candidate.getX() >> 4, candidate.getZ() >> 4);
                int surface = level.getHeight(Heightmap.Types.WORLD_SURFACE, candidate.getX(), candidate.getZ());
                BlockPos destination = new BlockPos(candidate.getX(), surface, candidate.getZ());
                // The surface spot itself may still lie inside a claim.
                claim = claims.findClaimAt(level, destination);
                if (claim == null) return destination;
            }
            ClaimBounds bounds = claim.bounds();
            // Step just past the claim's minimum corner.
            candidate = new BlockPos(bounds.minX() - 1, bounds.minY(), bounds.minZ() - 1);
        }
        return null;
    }

    /** A player's position as a {@link Vec3}. */
    @NotNull
    private static Vec3 positionOf(@NotNull ServerPlayer player) {
        return new Vec3(player.getX(), player.getY(), player.getZ());
    }

    /** A {@code world: xX, zZ} rendering of {@code pos} for rescue log lines. */
    @NotNull
    private String friendly(@NotNull ServerLevel level, @NotNull BlockPos pos) {
        return claims.worldKey(level) + ": x" + pos.getX() + ", z" + pos.getZ();
    }

    /** A pending rescue: where the player must still be, and when help becomes due. */
    private static final class Rescue {
        @NotNull private final ServerLevel level;
        @NotNull private final Vec3 from;
        private final long dueTick;

        private Rescue(@NotNull ServerLevel level, @NotNull Vec3 from, long dueTick) {
            this.level = level;
            this.from = from;
            this.dueTick = dueTick;
        }
    }
}
