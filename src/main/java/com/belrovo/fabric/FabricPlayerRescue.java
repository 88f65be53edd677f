/*
 * A player standing in a claim where they lack build trust can ask to be moved out. trapped checks
 * the request and records the level, position and due tick. rescueDue, driven by the end-of-tick
 * hook, hands each due entry to rescue. rescue confirms the player is still near the recorded
 * spot; unclaimedSpot then steps over neighbouring claims to a free surface position, and the
 * player is moved there and the move is logged. Nothing completes until register has installed the
 * tick and disconnect hooks, because those hooks advance the counter and clear requests.
 */
package com.belrovo.fabric;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.claims.ClaimTrustLevel;
import com.belrovo.messages.MessageKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * {@code /trapped}: queues a rescue keyed by player id that is carried out from the server tick
 * once its due tick is reached, unless the player has moved away. An outstanding request cannot
 * be filed twice, and a disconnect drops it.
 */
final class FabricPlayerRescue {

    private static final long RESCUE_DELAY_TICKS = 200L; // 10 seconds

    /**
     * The largest distance from the spot where the command was issued that still allows the
     * rescue. Anything farther aborts it.
     */
    private static final double MAXIMUM_DRIFT = 3.0D;

    // Gives up after stepping over this many claims.
    private static final int MAXIMUM_CLAIMS_STEPPED_OVER = 10_000;

    private final FabricClaimRepository claims;
    private final FabricDenialFeedback feedback;
    private final FabricSettings settings;
    private final Logger logger;
    // Pending rescues by player id, checked once per server tick.
    private final Map<UUID, Rescue> pending = new HashMap<>();
    /**
     * Counts end-of-tick callbacks since register, starting at zero. Due ticks are measured on
     * this counter, not on world time.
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
     * Call this once. A second call would register the tick hook again, advance tick twice per
     * server tick and so halve the delay.
     */
    void register() {
        ModPlatform platform = ModPlatform.current();
        platform.onEndServerTick(this::rescueDue);
        platform.onPlayerDisconnect((player, server) -> pending.remove(player.method_5667()));
    }

    boolean trapped(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args) {
        class_3222 player = sender.requirePlayer();
        if (player == null || !sender.checkPermission("griefprevention.trapped")) {
            return true;
        }

        // A request that is already pending for this player is ignored without a message, and the
        // first due tick is kept.
        if (pending.containsKey(player.method_5667())) {
            return true;
        }

        class_3218 level = FabricVersionCompat.level(player);
        ClaimSnapshot claim = claims.findClaimAt(level, player.method_24515());
        // A player outside any claim, or in a claim where they have build trust, is not trapped.
        if (claim == null || claims.allows(claim, player, ClaimTrustLevel.BUILD)) {
            sender.sendError(MessageKey.NOT_TRAPPED_HERE);
            return true;
        }

        // Works only in the dimension whose key equals class_1937.field_25179. In admin claims it
        // works only when the settings allow it.
        if (level.method_27983() != class_1937.field_25179 || (claim.adminClaim() && !settings.allowTrappedInAdminClaims())) {
            sender.sendError(MessageKey.TRAPPED_WONT_WORK_HERE);
            return true;
        }

        sender.send(FabricDenialFeedback.TextMode.INSTRUCTION, MessageKey.RESCUE_PENDING);
        // The due tick is the current count plus 200. For example, a request made at tick 1,000
        // runs on the callback that brings tick to 1,200.
        pending.put(player.method_5667(), new Rescue(level, positionOf(player), tick + RESCUE_DELAY_TICKS));
        return true;
    }

    private void rescueDue(@NotNull MinecraftServer server) {
        tick++;
        if (pending.isEmpty()) {
            return;
        }
        // Iterates over a copy, so entries can be removed from pending inside the loop without a
        // ConcurrentModificationException.
        for (Map.Entry<UUID, Rescue> entry : new ArrayList<>(pending.entrySet())) {
            Rescue rescue = entry.getValue();
            if (rescue.dueTick > tick) {
                continue;
            }
            // The entry is removed before the player is looked up, so a due rescue for a player
            // who is no longer online is dropped without a message.
            pending.remove(entry.getKey());
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player != null) {
                rescue(player, rescue);
            }
        }
    }

    private void rescue(@NotNull class_3222 player, @NotNull Rescue rescue) {
        // Compares the level by reference with the one recorded when the request was made. A
        // different level, or drift of more than three blocks, aborts the rescue.
        if (FabricVersionCompat.level(player) != rescue.level
                || positionOf(player).method_1022(rescue.from) > MAXIMUM_DRIFT) {
            feedback.sendError(player, MessageKey.RESCUE_ABORTED_MOVED);
            return;
        }

        class_2338 destination = unclaimedSpot(rescue.level, player.method_24515());
        if (destination == null) {
            feedback.sendError(player, MessageKey.TRAPPED_WONT_WORK_HERE);
            return;
        }

        player.method_5848();
        // Adds 0.5 to x and z so the player lands in the middle of the destination block column.
        player.method_5859(destination.method_10263() + 0.5D, destination.method_10264(), destination.method_10260() + 0.5D);
        logger.info("Rescued trapped player {} from {} to {}.",
                FabricPlayerLookup.nameOf(player), friendly(rescue.level, class_2338.method_49638(rescue.from)), friendly(rescue.level, destination));
    }

    /**
     * Walks past claims by stepping just outside each claim's minimum corner until an unclaimed
     * surface spot is found, or gives up after {@link #MAXIMUM_CLAIMS_STEPPED_OVER} steps.
     */
    private @Nullable class_2338 unclaimedSpot(@NotNull class_3218 level, @NotNull class_2338 from) {
        class_2338 candidate = from;
        for (int stepped = 0; stepped < MAXIMUM_CLAIMS_STEPPED_OVER; stepped++) {
            ClaimSnapshot claim = claims.findClaimAt(level, candidate);
            if (claim == null) {
                // Shifting by 4 turns block coordinates into chunk coordinates, rounding toward
                // negative infinity; for example, x = -37 gives chunk -3.
                level.method_8497(candidate.method_10263() >> 4, candidate.method_10260() >> 4); // load the chunk before reading its height
                int surface = level.method_8624(class_2902.class_2903.field_13202, candidate.method_10263(), candidate.method_10260());
                // The surface height is the first free block above ground. This spot is checked again
                // because a claim may cover it even though the starting height was unclaimed.
                class_2338 destination = new class_2338(candidate.method_10263(), surface, candidate.method_10260());
                claim = claims.findClaimAt(level, destination);
                if (claim == null) {
                    return destination;
                }
            }
            // Whichever claim blocked the spot, at the start height or at the surface, supplies
            // the bounds for the next step. That step moves one block beyond the claim's minimum x
            // and z, at its minimum y.
            ClaimBounds bounds = claim.bounds();
            candidate = new class_2338(bounds.minX() - 1, bounds.minY(), bounds.minZ() - 1);
        }
        return null;
    }

    private static @NotNull class_243 positionOf(@NotNull class_3222 player) {
        return new class_243(player.method_23317(), player.method_23318(), player.method_23321());
    }

    /**
     * Produces text such as "worldKey: x12, z-40" for the log, leaving out the height.
     */
    private @NotNull String friendly(@NotNull class_3218 level, @NotNull class_2338 pos) {
        return claims.worldKey(level) + ": x" + pos.method_10263() + ", z" + pos.method_10260();
    }

    /**
     * Immutable holder for the level and position where a rescue was requested and the tick when
     * it becomes due.
     */
    private static final class Rescue {

        private final @NotNull class_3218 level;

        private final @NotNull class_243 from;

        private final long dueTick;

        private Rescue(@NotNull class_3218 level, @NotNull class_243 from, long dueTick) {
            this.level = level;
            this.from = from;
            this.dueTick = dueTick;
        }
    }
}
