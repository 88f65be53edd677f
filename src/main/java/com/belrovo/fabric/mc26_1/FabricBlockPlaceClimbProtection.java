/*
 * When a claim's build trust denies a block placement, deniedPlacement hands the would-be block's
 * world collision boxes (or its position, for a climbable block) to a per-player
 * BlockPlaceClimbTracker. The movement hooks beforeMove and moved then feed it positions where the
 * player had floor contact and ask it for a setback position for each move. A setback is applied
 * by zeroing velocity and teleporting, but only where canStand finds floor and free room. All
 * entry points are static and do nothing until install has set the shared instance. Per-player
 * state is keyed by UUID, recreated when the player's level changes, and dropped when a player
 * disconnects or becomes exempt.
 */
package com.belrovo.fabric.mc26_1;

import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.claims.ClaimTrustLevel;
import com.belrovo.fabric.mc26_1.mixin.EntityAccessor;
import com.belrovo.protection.BlockPlaceClimbTracker;
import com.belrovo.protection.BlockPoint;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.ApiStatus;

/** Keeps players from climbing with block placements that a claim denied. */
@ApiStatus.Internal
public final class FabricBlockPlaceClimbProtection {
    /**
     * Set by install; every static entry point reads it once into a local and returns early while
     * it is null.
     */
    private static volatile FabricBlockPlaceClimbProtection active;

    private final FabricClaimRepository claims;
    private final FabricSettings settings;
    /**
     * One State per player UUID, concurrent so entries can be added and removed from different
     * calls; see state() for replacement and enabled() and clear() for removal.
     */
    private final Map<UUID, State> players = new ConcurrentHashMap<>();

    private FabricBlockPlaceClimbProtection(FabricClaimRepository claims, FabricSettings settings) {
        this.claims = claims;
        this.settings = settings;
    }

    static void install(FabricClaimRepository claims, FabricSettings settings) {
        active = new FabricBlockPlaceClimbProtection(claims, settings);
        // Disconnecting drops the player's tracked state so a rejoin starts empty.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> clear(handler.getPlayer()));
    }

    /**
     * Only a server player holding a BlockItem, in a world where the protection is enabled, is
     * handled; other denials are ignored.
     */
    static void deniedPlacement(Player actor, ServerLevel level, InteractionHand hand, BlockHitResult hit) {
        FabricBlockPlaceClimbProtection protection = active;
        if (protection == null || !(actor instanceof ServerPlayer player) || !protection.enabled(player, level)) {
            return;
        }

        ItemStack stack = player.getItemInHand(hand);
        if (!(stack.getItem() instanceof BlockItem item)) {
            return;
        }

        // The placement context yields the position the block would occupy, which is the one
        // checked against claims and used for the collision boxes.
        BlockPlaceContext context = new BlockPlaceContext(player, hand, stack, hit);
        BlockPos pos = context.getClickedPos();
        ClaimSnapshot claim = protection.claims.findClaimAt(level, pos);
        if (claim == null || protection.claims.allows(claim, player, ClaimTrustLevel.BUILD)) {
            // Only placements denied by the claim's build trust are tracked.
            return;
        }

        // Null here means the block would not have been placed at all, so there is nothing to
        // climb on.
        BlockState placed = item.getBlock().getStateForPlacement(context);
        if (placed == null) {
            return;
        }
        boolean climbable = placed.is(BlockTags.CLIMBABLE);
        // Collision boxes are block-local, so each is shifted by the placement position; a half
        // slab at (10, 64, -3) with local box 0..1, 0..0.5, 0..1 becomes 10..11, 64..64.5, -3..-2.
        List<BlockPlaceClimbTracker.Box> collision = placed.getCollisionShape(level, pos).toAabbs().stream()
                .map(box -> new BlockPlaceClimbTracker.Box(
                        pos.getX() + box.minX, pos.getY() + box.minY, pos.getZ() + box.minZ,
                        pos.getX() + box.maxX, pos.getY() + box.maxY, pos.getZ() + box.maxZ))
                .toList();
        if (collision.isEmpty() && !climbable) {
            // The denied block would have been neither solid nor climbable.
            return;
        }

        State state = protection.state(player, level);
        BlockPlaceClimbTracker.Position current = position(player);
        long now = now();
        // The current spot is recorded as a fallback only when the player could actually stand
        // there.
        if (canStand(level, player, current)) {
            state.tracker.recordSupported(current, now);
        }

        // Climbing an existing climbable block is allowed.
        boolean realClimbing = player.onClimbable();
        if (realClimbing) {
            state.tracker.allowRealClimbing();
        }
        // A denied climbable block is first reported as a climbable attempt at its position; when
        // that yields no setback, or the player is really climbing, the collision boxes are
        // checked instead.
        BlockPlaceClimbTracker.Position back = climbable && !realClimbing
                ? state.tracker.denyClimbablePlacement(
                        current,
                        Collections.singletonList(new BlockPoint(pos.getX(), pos.getY(), pos.getZ())),
                        now)
                : null;
        if (back == null) {
            back = state.tracker.denyPlacement(current, collision, now);
        }
        // No teleport happens when the setback spot has no floor or no room for the body.
        if (back != null && canStand(level, player, back)) {
            correct(player, back);
        }
    }

    /**
     * Returns true only when it teleported the player back; the rotation is required to be finite
     * because it is passed to that teleport.
     */
    public static boolean beforeMove(ServerPlayer player, double x, double y, double z, float yaw, float pitch) {
        FabricBlockPlaceClimbProtection protection = active;
        ServerLevel level = (ServerLevel) ((EntityAccessor) player).griefPrevention$getLevel();
        // Work is done only on the server thread, where level and tracker state are read.
        if (protection == null || !level.getServer().isSameThread() || !Float.isFinite(yaw) || !Float.isFinite(pitch)
                || !protection.enabled(player, level)) {
            return false;
        }

        State state = protection.state(player, level);
        BlockPlaceClimbTracker.Position current = position(player);
        BlockPlaceClimbTracker.Position destination = new BlockPlaceClimbTracker.Position(x, y, z);
        long now = now();

        // After a climbable placement attempt, real climbing or moving into a climbable block lifts
        // the restriction.
        if (state.tracker.hasClimbableAttempt(now)
                && (player.onClimbable() || hasClimbable(level, destination))) {
            state.tracker.allowRealClimbing();
        }
        // The position before the move is recorded when it has floor contact or is inside a
        // climbable block.
        if (supported(level, player, current)) {
            state.tracker.recordSupported(current, now);
        }

        // The tracker decides from the destination whether this move climbs on denied blocks and,
        // if so, where to send the player.
        BlockPlaceClimbTracker.Position back = state.tracker.setback(destination, now);
        if (back != null && canStand(level, player, back)) {
            correct(player, back, yaw, pitch);
            return true;
        }
        return false;
    }

    /**
     * Runs after a move to record the new position as supported, so later setbacks can return
     * there.
     */
    public static void moved(ServerPlayer player) {
        FabricBlockPlaceClimbProtection protection = active;
        ServerLevel level = (ServerLevel) ((EntityAccessor) player).griefPrevention$getLevel();
        if (protection == null || !level.getServer().isSameThread() || !protection.enabled(player, level)) {
            return;
        }

        BlockPlaceClimbTracker.Position current = position(player);
        if (supported(level, player, current)) {
            protection.state(player, level).tracker.recordSupported(current, now());
        }
    }

    public static void clear(ServerPlayer player) {
        FabricBlockPlaceClimbProtection protection = active;
        if (protection != null) {
            protection.players.remove(player.getUUID());
        }
    }

    /**
     * Any exemption also discards the player's state, so checking resumes with a fresh tracker.
     * The gliding test reads that state before it is removed.
     */
    private boolean enabled(ServerPlayer player, ServerLevel level) {
        if (!settings.preventBlockPlaceClimbing()
                || !settings.world().appliesTo(claims.worldKey(level))
                || player.getAbilities().instabuild
                || player.isSpectator()
                || player.getAbilities().flying
                || player.isPassenger()
                // Gliding players are only checked after a climbable placement attempt.
                || (player.isFallFlying() && !hasClimbableAttempt(player))
                || player.isSwimming()
                || player.isInWater()
                || !player.isAlive()
                // Players ignoring claims with the permission for it are exempt.
                || (claims.isIgnoringClaims(player.getUUID())
                        && claims.hasPermission(player, "griefprevention.ignoreclaims"))) {
            // Drop any tracked state so the next enabled move starts fresh.
            players.remove(player.getUUID());
            return false;
        }
        return true;
    }

    /**
     * Reads existing state only; it never creates an entry.
     */
    private boolean hasClimbableAttempt(ServerPlayer player) {
        State state = players.get(player.getUUID());
        return state != null && state.tracker.hasClimbableAttempt(now());
    }

    /**
     * Compares levels by identity; a player in another level gets a new State, so positions from
     * one world are never used as setbacks in another.
     */
    private State state(ServerPlayer player, ServerLevel level) {
        return players.compute(player.getUUID(), (id, old) ->
                old != null && old.level == level ? old : new State(level));
    }

    /** Floor contact under the feet, standing on a cube's exact top surface included. */
    private static boolean supported(ServerLevel level, ServerPlayer player, BlockPlaceClimbTracker.Position feet) {
        // Floor contact under the feet; being inside a climbable block also counts as supported.
        if (hasClimbable(level, feet)) {
            // Being in a climbable block counts as supported.
            return true;
        }
        // A thin box from 0.075 below to 0.001 above the feet; with feet at y = 65.0 on a block
        // whose top is 65, the box spans 64.925 to 65.001 and overlaps that block.
        AABB contact = new AABB(feet.x - 0.299, feet.y - 0.075, feet.z - 0.299,
                feet.x + 0.299, feet.y + 0.001, feet.z + 0.299);
        // Chunk loading is checked first, so an unloaded area counts as unsupported and no
        // collision query reaches it.
        return loaded(level, contact) && !level.noCollision(player, contact);
    }

    private static boolean hasClimbable(ServerLevel level, BlockPlaceClimbTracker.Position feet) {
        // Checks loaded chunks only, without loading any.
        BlockPos pos = BlockPos.containing(feet.x, feet.y, feet.z);
        // Shifting by 4 gives chunk coordinates, including for negatives: x = -1 maps to chunk -1,
        // x = 17 to chunk 1.
        return level.hasChunk(pos.getX() >> 4, pos.getZ() >> 4)
                && level.getBlockState(pos).is(BlockTags.CLIMBABLE);
    }

    private static boolean canStand(
            ServerLevel level, ServerPlayer player, BlockPlaceClimbTracker.Position feet) {
        // The body box starts 0.001 above the feet and ends 0.001 below the head, so floor and
        // ceiling surfaces that only touch it are not collisions.
        AABB body = new AABB(feet.x - 0.299, feet.y + 0.001, feet.z - 0.299,
                feet.x + 0.299, feet.y + player.getBbHeight() - 0.001, feet.z + 0.299);
        return supported(level, player, feet) && loaded(level, body) && level.noCollision(player, body);
    }

    private static boolean loaded(ServerLevel level, AABB bounds) {
        // Covers every chunk the box overlaps; flooring before the shift keeps negatives right,
        // e.g. minX -0.3 floors to -1 and lands in chunk -1.
        for (int x = (int) Math.floor(bounds.minX) >> 4; x <= (int) Math.floor(bounds.maxX) >> 4; x++) {
            for (int z = (int) Math.floor(bounds.minZ) >> 4; z <= (int) Math.floor(bounds.maxZ) >> 4; z++) {
                if (!level.hasChunk(x, z)) {
                    return false;
                }
            }
        }
        return true;
    }

    // Stops the player and teleports them back, keeping their current rotation.
    private static void correct(ServerPlayer player, BlockPlaceClimbTracker.Position back) {
        correct(player, back, player.getYRot(), player.getXRot());
    }

    // Stops the player and teleports them back with the given rotation.
    private static void correct(ServerPlayer player, BlockPlaceClimbTracker.Position back, float yaw, float pitch) {
        // Velocity is cleared first so leftover momentum does not carry the player on after the
        // teleport.
        player.setDeltaMovement(Vec3.ZERO);
        player.connection.teleport(back.x, back.y, back.z, yaw, pitch);
    }

    private static BlockPlaceClimbTracker.Position position(ServerPlayer player) {
        return new BlockPlaceClimbTracker.Position(player.getX(), player.getY(), player.getZ());
    }

    private static long now() {
        // Milliseconds from the monotonic clock, so tracker timing is unaffected by wall-clock
        // changes.
        return System.nanoTime() / 1_000_000L;
    }

    /**
     * Binds a tracker to the level it was created in, which state() compares against.
     */
    private static final class State {
        final ServerLevel level;
        final BlockPlaceClimbTracker tracker = new BlockPlaceClimbTracker();

        State(ServerLevel level) {
            this.level = level;
        }
    }
}
