/*
 * Records block placements refused inside claims where the player lacks build trust, and uses a
 * per-player BlockPlaceClimbTracker to move the player back when they try to stand on or climb the
 * refused block. deniedPlacement works out the block state the held item would have placed, its
 * world-space collision boxes and whether it is climbable, then records a supported position and
 * asks the tracker for a setback. beforeMove checks each incoming move against the tracker and can
 * replace it with a teleport, while moved records positions where the player is supported.
 * Per-player state lives in a concurrent map keyed by UUID. It is rebuilt when the player's level
 * changes and dropped on disconnect or whenever the protection does not apply to that player.
 * Until install runs, active is null and every entry point returns without acting.
 */
package com.belrovo.fabric;

import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.claims.ClaimTrustLevel;
import com.belrovo.fabric.mixin.EntityAccessor;
import com.belrovo.protection.BlockPlaceClimbTracker;
import com.belrovo.protection.BlockPoint;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_3965;

import org.jetbrains.annotations.ApiStatus;

/**
 * Stops players from climbing on blocks whose placement was denied: a denied placement is recorded
 * in a per-player tracker, and later movement is checked against it and set back when needed.
 */
@ApiStatus.Internal
public final class FabricBlockPlaceClimbProtection {
    /**
     * The one instance the static hooks read; volatile so a hook running on another thread sees
     * the instance assigned by install.
     */
    private static volatile FabricBlockPlaceClimbProtection active;

    private final FabricClaimRepository claims;
    private final FabricSettings settings;
    /**
     * ConcurrentHashMap so the compute in state and the removes in enabled and clear are each
     * atomic for a given player.
     */
    private final Map<UUID, State> players = new ConcurrentHashMap<>();

    private FabricBlockPlaceClimbProtection(FabricClaimRepository claims, FabricSettings settings) {
        this.claims = claims;
        this.settings = settings;
    }

    /**
     * Must run before the hooks have any effect; the disconnect listener drops the leaving
     * player's tracker.
     */
    static void install(FabricClaimRepository claims, FabricSettings settings) {
        active = new FabricBlockPlaceClimbProtection(claims, settings);
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                clear(handler.method_32311()));
    }

    /**
     * Acts only for a server player holding a block item whose target position lies in a claim
     * that does not grant BUILD trust. Collision boxes come back relative to the block and are
     * offset by its position: a full-cube box 0..1 at block (10, 64, -3) becomes x 10..11, y
     * 64..65, z -3..-2.
     */
    static void deniedPlacement(class_1657 actor, class_3218 level, class_1268 hand, class_3965 hit) {
        FabricBlockPlaceClimbProtection protection = active;
        if (protection == null || !(actor instanceof class_3222 player) || !protection.enabled(player, level))
            return;
        class_1799 stack = player.method_5998(hand);
        if (!(stack.method_7909() instanceof class_1747 item)) return;
        class_1750 context = new class_1750(player, hand, stack, hit);
        class_2338 pos = context.method_8037();
        ClaimSnapshot claim = protection.claims.findClaimAt(level, pos);
        if (claim == null || protection.claims.allows(claim, player, ClaimTrustLevel.BUILD)) return;
        class_2680 placed = item.method_7711().method_9605(context);
        if (placed == null) return;
        boolean climbable = placed.method_26164(class_3481.field_22414);
        List<BlockPlaceClimbTracker.Box> collision = placed.method_26220(level, pos).method_1090().stream()
                .map(box -> new BlockPlaceClimbTracker.Box(
                        pos.method_10263() + box.field_1323, pos.method_10264() + box.field_1322,
                        pos.method_10260() + box.field_1321, pos.method_10263() + box.field_1320,
                        pos.method_10264() + box.field_1325, pos.method_10260() + box.field_1324))
                .toList();
        // A block with no collision that is not climbable gives nothing to stand on or climb, so
        // nothing is tracked.
        if (collision.isEmpty() && !climbable) return;
        State state = protection.state(player, level);
        BlockPlaceClimbTracker.Position current = position(player);
        long now = now();
        // The current spot is stored as a fallback before any denial, so the tracker has somewhere
        // valid to return the player.
        if (canStand(level, player, current)) state.tracker.recordSupported(current, now);
        boolean realClimbing = player.method_6101();
        if (realClimbing) state.tracker.allowRealClimbing();
        // Climbable denial is tried first, using just the single block point. Collision-based
        // denial runs when that is not applicable or yields no setback.
        BlockPlaceClimbTracker.Position back = climbable && !realClimbing
                ? state.tracker.denyClimbablePlacement(current, Collections.singletonList(
                        new BlockPoint(pos.method_10263(), pos.method_10264(), pos.method_10260())), now)
                : null;
        if (back == null) back = state.tracker.denyPlacement(current, collision, now);
        // Teleports only to a position that passes canStand, so a setback never lands the player
        // inside blocks or over unsupported space.
        if (back != null && canStand(level, player, back)) correct(player, back);
    }

    /**
     * Returns true when the move has been replaced by a setback teleport and false when the move
     * may proceed. Non-finite yaw or pitch skips the check, so those values never reach correct.
     */
    public static boolean beforeMove(class_3222 player, double x, double y, double z, float yaw, float pitch) {
        FabricBlockPlaceClimbProtection protection = active;
        class_3218 level = (class_3218) ((EntityAccessor) player).griefPrevention$getLevel();
        if (protection == null || !level.method_8503().method_18854()
                || !Float.isFinite(yaw) || !Float.isFinite(pitch) || !protection.enabled(player, level)) return false;
        State state = protection.state(player, level);
        BlockPlaceClimbTracker.Position current = position(player);
        BlockPlaceClimbTracker.Position destination = new BlockPlaceClimbTracker.Position(x, y, z);
        long now = now();
        // During a pending climbable attempt, real climbing or a destination inside an actual
        // climbable block is reported to the tracker as genuine climbing.
        if (state.tracker.hasClimbableAttempt(now) && (player.method_6101() || hasClimbable(level, destination)))
            state.tracker.allowRealClimbing();
        // Recording the current support before asking for a setback lets the tracker return the
        // player to this latest valid spot.
        if (supported(level, player, current)) state.tracker.recordSupported(current, now);
        BlockPlaceClimbTracker.Position back = state.tracker.setback(destination, now);
        if (back == null || !canStand(level, player, back)) return false;
        correct(player, back, yaw, pitch);
        return true;
    }

    /**
     * Only updates the last supported position; it never sets the player back.
     */
    public static void moved(class_3222 player) {
        FabricBlockPlaceClimbProtection protection = active;
        class_3218 level = (class_3218) ((EntityAccessor) player).griefPrevention$getLevel();
        if (protection == null || !level.method_8503().method_18854()
                || !protection.enabled(player, level)) return;
        BlockPlaceClimbTracker.Position current = position(player);
        if (supported(level, player, current))
            protection.state(player, level).tracker.recordSupported(current, now());
    }

    /** Drops the tracked state of the given player. */
    public static void clear(class_3222 player) {
        FabricBlockPlaceClimbProtection protection = active;
        if (protection != null) protection.players.remove(player.method_5667());
    }

    /**
     * Operator precedence matters here: method_6128 exempts the player only when no climbable
     * attempt is pending, and ignoring claims exempts them only together with the ignoreclaims
     * permission. Any exemption deletes the player's state, so old attempts cannot fire once
     * protection applies again.
     */
    private boolean enabled(class_3222 player, class_3218 level) {
        if (!settings.preventBlockPlaceClimbing() || !settings.world().appliesTo(claims.worldKey(level))
                || player.method_31549().field_7477 || player.method_7325() || player.method_31549().field_7479
                || player.method_5765() || player.method_6128() && !hasClimbableAttempt(player)
                || player.method_5681() || player.method_5799()
                || !player.method_5805() || claims.isIgnoringClaims(player.method_5667())
                    && claims.hasPermission(player, "griefprevention.ignoreclaims")) {
            players.remove(player.method_5667());
            return false;
        }
        return true;
    }

    private boolean hasClimbableAttempt(class_3222 player) {
        State state = players.get(player.method_5667());
        return state != null && state.tracker.hasClimbableAttempt(now());
    }

    /**
     * A state from another level is replaced, because tracked coordinates only make sense in the
     * level they were recorded in.
     */
    private State state(class_3222 player, class_3218 level) {
        return players.compute(player.method_5667(),
                (id, old) -> old != null && old.level == level ? old : new State(level));
    }

    /**
     * Feet count as supported when they are in a climbable block or when method_8587 returns false
     * for a thin slab under them. Feet at y 64.0 give a slab 63.925..64.001 with a 0.299
     * half-width; an unloaded area counts as unsupported.
     */
    private static boolean supported(class_3218 level, class_3222 player,
            BlockPlaceClimbTracker.Position feet) {
        if (hasClimbable(level, feet)) return true;
        class_238 contact = new class_238(feet.x - 0.299, feet.y - 0.075, feet.z - 0.299,
                feet.x + 0.299, feet.y + 0.001, feet.z + 0.299);
        return loaded(level, contact) && !level.method_8587(player, contact);
    }

    /**
     * Checks the chunk (x >> 4, z >> 4) is loaded before reading the block state, so an unloaded
     * chunk yields false.
     */
    private static boolean hasClimbable(class_3218 level, BlockPlaceClimbTracker.Position feet) {
        class_2338 pos = class_2338.method_49637(feet.x, feet.y, feet.z);
        return level.method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4)
                && level.method_8320(pos).method_26164(class_3481.field_22414);
    }

    /**
     * The body box runs from 0.001 above the feet to 0.001 below the player's height. With height
     * 1.8 at y 64 that is 64.001..65.799, and canStand needs method_8587 to return true for it and
     * the feet to be supported.
     */
    private static boolean canStand(class_3218 level, class_3222 player,
            BlockPlaceClimbTracker.Position feet) {
        class_238 body = new class_238(feet.x - 0.299, feet.y + 0.001, feet.z - 0.299,
                feet.x + 0.299, feet.y + player.method_17682() - 0.001, feet.z + 0.299);
        return supported(level, player, feet) && loaded(level, body) && level.method_8587(player, body);
    }

    /**
     * Floors each bound before shifting, so negative coordinates map to the right chunk: x -0.299
     * floors to -1, which gives chunk -1.
     */
    private static boolean loaded(class_3218 level, class_238 bounds) {
        for (int x = (int) Math.floor(bounds.field_1323) >> 4;
                x <= (int) Math.floor(bounds.field_1320) >> 4; x++)
            for (int z = (int) Math.floor(bounds.field_1321) >> 4;
                    z <= (int) Math.floor(bounds.field_1324) >> 4; z++)
                if (!level.method_8393(x, z)) return false;
        return true;
    }

    private static void correct(class_3222 player, BlockPlaceClimbTracker.Position back) {
        correct(player, back, player.method_36454(), player.method_36455());
    }

    /**
     * Velocity is zeroed first so momentum does not carry on after the teleport through the
     * network handler.
     */
    private static void correct(class_3222 player, BlockPlaceClimbTracker.Position back,
            float yaw, float pitch) {
        player.method_18799(class_243.field_1353);
        player.field_13987.method_14363(back.x, back.y, back.z, yaw, pitch);
    }

    private static BlockPlaceClimbTracker.Position position(class_3222 player) {
        return new BlockPlaceClimbTracker.Position(player.method_23317(), player.method_23318(),
                player.method_23321());
    }

    /**
     * Milliseconds from nanoTime are monotonic and unaffected by wall-clock changes; every tracker
     * call in this class uses this same time base.
     */
    private static long now() {
        return System.nanoTime() / 1_000_000L;
    }

    /**
     * Binds a tracker to the level it was created for; see state.
     */
    private static final class State {
        final class_3218 level;
        final BlockPlaceClimbTracker tracker = new BlockPlaceClimbTracker();

        State(class_3218 level) {
            this.level = level;
        }
    }
}
