package com.belrovo.neoforge.mc1_21_11;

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
 * The {@code /trapped} rescue.
 *
 * <p>A trapped player is moved to an unclaimed spot after a delay, but only if they have not moved away from where
 * they stood when they asked. A player who logs out before the delay ends is not rescued.
 */
final class FabricPlayerRescue
{

    /** How long a trapped player waits, in server ticks. */
    private static final long RESCUE_DELAY_TICKS = 200L;

    /** Farther than this from the starting position and the rescue is aborted. */
    private static final double MAXIMUM_DRIFT = 3.0;

    /** How many claims to step over before giving up the search. */
    private static final int MAXIMUM_CLAIMS_STEPPED_OVER = 10_000;

    private final FabricClaimRepository claims;
    private final FabricDenialFeedback feedback;
    private final FabricSettings settings;
    private final Logger logger;

    /** Pending rescues, keyed by player. */
    private final Map<UUID, Rescue> pending = new HashMap<>();
    /**
     * This counts server ticks since register() was called. Due ticks are measured against it, not
     * against world time.
     */
    private long tick;

    FabricPlayerRescue(@NotNull FabricClaimRepository claims, @NotNull FabricDenialFeedback feedback, @NotNull FabricSettings settings, @NotNull Logger logger)
    {
        this.claims = claims;
        this.feedback = feedback;
        this.settings = settings;
        this.logger = logger;
    }

    /**
     * Starts the due-check and the state cleanup.
     */
    void register()
    {
        ModPlatform platform = ModPlatform.current();
        platform.onEndServerTick(this::rescueDue);
        // Dropping the entry on disconnect is what cancels the rescue for a player who logs out.
        platform.onPlayerDisconnect((player, server) -> pending.remove(player.getUUID()));
    }

    /**
     * Handles {@code /trapped}.
     *
     * @param sender the commanding source
     * @param arguments the raw arguments, which are ignored
     * @return {@code true}: usage errors are replies, not failures
     */
    boolean trapped(@NotNull FabricCommandSender sender, @SuppressWarnings("unused") @NotNull String @NotNull [] arguments)
    {
        ServerPlayer player = sender.requirePlayer();
        if (player == null || !sender.checkPermission("griefprevention.trapped")) return true;

        // Already rescuing.
        if (pending.containsKey(player.getUUID())) return true;

        ServerLevel level = FabricVersionCompat.level(player);
        ClaimSnapshot claim = claims.findClaimAt(level, player.blockPosition());
        // A player standing outside any claim, or allowed to build where they stand, is not
        // trapped.
        if (claim == null || claims.allows(claim, player, ClaimTrustLevel.BUILD))
        {
            sender.sendError(MessageKey.NOT_TRAPPED_HERE);
            return true;
        }

        // Rescue is limited to the overworld. Admin claims are excluded unless the setting allows
        // them.
        if (level.dimension() != Level.OVERWORLD || (claim.adminClaim() && !settings.allowTrappedInAdminClaims()))
        {
            sender.sendError(MessageKey.TRAPPED_WONT_WORK_HERE);
            return true;
        }

        sender.send(FabricDenialFeedback.TextMode.INSTRUCTION, MessageKey.RESCUE_PENDING);
        // At 20 ticks per second, 200 ticks is about 10 seconds. Example: a request made at tick
        // 1000 falls due at 1200.
        pending.put(player.getUUID(), new Rescue(level, positionOf(player), tick + RESCUE_DELAY_TICKS));
        return true;
    }

    // Runs every server tick: counts the tick and carries out every rescue that has come due.
    private void rescueDue(@NotNull MinecraftServer server)
    {
        tick += 1;
        if (pending.isEmpty()) return;

        // The loop iterates over a copy because entries are removed from the map inside it.
        for (Map.Entry<UUID, Rescue> entry : new ArrayList<>(pending.entrySet()))
        {
            Rescue due = entry.getValue();
            if (due.dueTick > tick) continue;
            // The entry is removed before the rescue is attempted, so an offline, moved or failed
            // player is never retried.
            pending.remove(entry.getKey());

            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());

            // Skip players who are no longer online.
            if (player != null) rescue(player, due);
        }
    }

    private void rescue(@NotNull ServerPlayer player, @NotNull Rescue due)
    {
        // A player who changed world or moved too far from where they asked is not rescued.
        if (FabricVersionCompat.level(player) != due.level || positionOf(player).distanceTo(due.from) > MAXIMUM_DRIFT)
        {
            feedback.sendError(player, MessageKey.RESCUE_ABORTED_MOVED);
            return;
        }

        // The search starts from the block the player stands on now, not from where they asked.
        BlockPos destination = unclaimedSpot(due.level, player.blockPosition());
        if (destination == null)
        {
            feedback.sendError(player, MessageKey.TRAPPED_WONT_WORK_HERE);
            return;
        }

        // Dismount before teleporting.
        player.stopRiding();
        // The 0.5 offsets place the player in the centre of the block instead of on its edge.
        player.teleportTo(destination.getX() + 0.5, destination.getY(), destination.getZ() + 0.5);
        logger.info("Rescued trapped player {} from {} to {}.", FabricPlayerLookup.nameOf(player), friendly(due.level, BlockPos.containing(due.from)), friendly(due.level, destination));
    }

    /**
     * An unclaimed surface spot found by stepping out past the minimum corner of each claim in the way. Returns
     * {@code null} when no such spot is found within {@link #MAXIMUM_CLAIMS_STEPPED_OVER} steps.
     *
     * @param level the world being searched
     * @param from the block to step out from
     * @return the unclaimed block to emerge on, or {@code null} when none was found
     */
    private @Nullable BlockPos unclaimedSpot(@NotNull ServerLevel level, @NotNull BlockPos from)
    {
        BlockPos cursor = from;
        // The step cap bounds the search when claims keep chaining into each other.
        for (int stepped = 0; stepped < MAXIMUM_CLAIMS_STEPPED_OVER; stepped++)
        {
            ClaimSnapshot claim = claims.findClaimAt(level, cursor);
            if (claim == null)
            {
                // One above the highest non-air block of the cursor's column.
                level.getChunk(cursor.getX() >> 4, cursor.getZ() >> 4);
                // The chunk is loaded first so the heightmap reflects the real column.
                int surface = level.getHeight(Heightmap.Types.WORLD_SURFACE, cursor.getX(), cursor.getZ());
                BlockPos destination = new BlockPos(cursor.getX(), surface, cursor.getZ());

                // The surface block may itself lie inside a claim.
                claim = claims.findClaimAt(level, destination);
                // The surface position is checked again, since it can fall inside a claim that the
                // cursor's height did not.
                if (claim == null) return destination;
            }

            // Step past the minimum corner of the claim in the way.
            ClaimBounds bounds = claim.bounds();
            // The cursor moves one block past the claim's minimum corner on both X and Z. This
            // lands diagonally just outside the claim, and the next pass checks for a claim there.
            cursor = new BlockPos(bounds.minX() - 1, bounds.minY(), bounds.minZ() - 1);
        }
        return null;
    }

    private static @NotNull Vec3 positionOf(@NotNull ServerPlayer player)
    {
        return new Vec3(player.getX(), player.getY(), player.getZ());
    }

    private @NotNull String friendly(@NotNull ServerLevel level, @NotNull BlockPos position)
    {
        return claims.worldKey(level) + ": x" + position.getX() + ", z" + position.getZ();
    }

    /**
     * A requested rescue: where the player stood and when it is due.
     */
    private static final class Rescue
    {
        @NotNull
        private final ServerLevel level;
        @NotNull
        private final Vec3 from;
        private final long dueTick;

        private Rescue(@NotNull ServerLevel level, @NotNull Vec3 from, long dueTick)
        {
            this.level = level;
            this.from = from;
            this.dueTick = dueTick;
        }

    }

}
