/*
 * When a block placement inside a claim is denied to a player without build trust, the collision
 * boxes the block would have had are worked out. These boxes and the player's position go to a
 * per-player BlockPlaceClimbTracker, which may name a setback spot. The movement hooks beforeMove
 * and moved record spots where the player really stands or climbs, and they ask the tracker for a
 * setback before each move. A setback is applied by teleport only when its spot is loaded,
 * supported and free of collision. Per-player state lives in a concurrent map keyed by UUID and is
 * dropped on disconnect, when protection stops applying, or when the player changes level.
 */
package com.belrovo.neoforge.mc1_21_11;

import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.claims.ClaimTrustLevel;
import com.belrovo.neoforge.mc1_21_11.mixin.EntityAccessor;
import com.belrovo.protection.BlockPlaceClimbTracker;
import com.belrovo.protection.BlockPoint;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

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

/**
 * Sets players back when they try to climb on block placements that were denied inside a claim.
 * A rejected placement never changes the world; the tracker decides where a player is put back.
 */
@ApiStatus.Internal
public final class FabricBlockPlaceClimbProtection {

    /**
     * Until install runs, every static entry point finds this null and does nothing; each call
     * reads it once into a local.
     */
    private static volatile FabricBlockPlaceClimbProtection active;
    private final FabricClaimRepository claims;
    private final FabricSettings settings;
    private final Map<UUID, State> players = new ConcurrentHashMap<>();

    private FabricBlockPlaceClimbProtection(FabricClaimRepository claims, FabricSettings settings) {
        this.claims = claims;
        this.settings = settings;
    }

    static void install(FabricClaimRepository claims, FabricSettings settings) {
        active = new FabricBlockPlaceClimbProtection(claims, settings);
        // Clearing on disconnect keeps the map from holding state for players who have left.
        ModPlatform.current().onPlayerDisconnect((player, server) -> clear(player));
    }

    /**
     * Does nothing unless the player is a server player holding a block item, protection applies
     * to them, and the target block lies in a claim where they lack BUILD trust. The tracker first
     * gets the current spot if the player can stand there; its climbable or collision decision
     * then picks any setback.
     */
    static void deniedPlacement(Player actor, ServerLevel level, InteractionHand hand, BlockHitResult hit) {
        FabricBlockPlaceClimbProtection protection = active;
        if (protection == null || !(actor instanceof ServerPlayer player) || !protection.enabled(player, level)) return;
        ItemStack stack = player.getItemInHand(hand);
        if (!(stack.getItem() instanceof BlockItem item)) return;
        BlockPlaceContext context = new BlockPlaceContext(player, hand, stack, hit);
        // The position the new block would occupy, taken from the placement context rather than
        // the clicked block.
        BlockPos pos = context.getClickedPos();
        ClaimSnapshot claim = protection.claims.findClaimAt(level, pos);
        if (claim == null || protection.claims.allows(claim, player, ClaimTrustLevel.BUILD)) return;

        BlockState placed = item.getBlock().getStateForPlacement(context);
        if (placed == null) return;
        boolean climbable = placed.is(BlockTags.CLIMBABLE);
        // Collision boxes are local to the block, so each is shifted by pos; a slab box from 0 to
        // 0.5 at y 64 becomes 64 to 64.5.
        List<BlockPlaceClimbTracker.Box> collision = placed.getCollisionShape(level, pos).toAabbs().stream()
                .map(box -> new BlockPlaceClimbTracker.Box(pos.getX() + box.minX, pos.getY() + box.minY,
                        pos.getZ() + box.minZ, pos.getX() + box.maxX, pos.getY() + box.maxY, pos.getZ() + box.maxZ))
                .toList();
        // A block with no collision that is not climbable gives nothing to climb or stand on, so
        // there is nothing to track.
        if (collision.isEmpty() && !climbable) return;

        State state = protection.state(player, level);
        BlockPlaceClimbTracker.Position current = position(player);
        long now = now();
        // The current spot is recorded before the denial, so the tracker can choose it as a
        // setback target.
        if (canStand(level, player, current)) state.tracker.recordSupported(current, now);
        boolean realClimbing = player.onClimbable();
        if (realClimbing) state.tracker.allowRealClimbing();
        // The climbable path is tried only when the player is not already on a real climbable; if
        // it names no spot, the collision-based check runs instead.
        BlockPlaceClimbTracker.Position back = climbable && !realClimbing
                ? state.tracker.denyClimbablePlacement(current,
                        Collections.singletonList(new BlockPoint(pos.getX(), pos.getY(), pos.getZ())), now)
                : null;
        if (back == null) back = state.tracker.denyPlacement(current, collision, now);
        if (back != null && canStand(level, player, back)) correct(player, back);
    }

    /**
     * Returns true when the move was replaced by a setback teleport and false when it may go
     * ahead. Calls off the server thread, or with non-finite rotation, are left alone.
     */
    public static boolean beforeMove(ServerPlayer player, double x, double y, double z, float yaw, float pitch) {
        FabricBlockPlaceClimbProtection protection = active;
        ServerLevel level = (ServerLevel) ((EntityAccessor) player).griefPrevention$getLevel();
        if (protection == null || !level.getServer().isSameThread()
                || !Float.isFinite(yaw) || !Float.isFinite(pitch) || !protection.enabled(player, level)) {
            return false;
        }
        State state = protection.state(player, level);
        BlockPlaceClimbTracker.Position current = position(player);
        BlockPlaceClimbTracker.Position destination = new BlockPlaceClimbTracker.Position(x, y, z);
        long now = now();
        // While a climbable attempt is pending, standing on or moving into a real climbable block
        // tells the tracker the climbing is genuine.
        if (state.tracker.hasClimbableAttempt(now) && (player.onClimbable() || hasClimbable(level, destination))) {
            state.tracker.allowRealClimbing();
        }
        if (supported(level, player, current)) state.tracker.recordSupported(current, now);
        BlockPlaceClimbTracker.Position back = state.tracker.setback(destination, now);
        // The setback uses the move's own yaw and pitch, so the player keeps facing where they
        // turned.
        if (back == null || !canStand(level, player, back)) return false;
        correct(player, back, yaw, pitch);
        return true;
    }

    /**
     * Only records a supported position after a move; it never sets the player back.
     */
    public static void moved(ServerPlayer player) {
        FabricBlockPlaceClimbProtection protection = active;
        ServerLevel level = (ServerLevel) ((EntityAccessor) player).griefPrevention$getLevel();
        if (protection == null || !level.getServer().isSameThread() || !protection.enabled(player, level)) return;
        BlockPlaceClimbTracker.Position current = position(player);
        if (supported(level, player, current)) protection.state(player, level).tracker.recordSupported(current, now());
    }

    public static void clear(ServerPlayer player) {
        FabricBlockPlaceClimbProtection protection = active;
        if (protection != null) protection.players.remove(player.getUUID());
    }

    /**
     * Besides answering, this removes the player's state whenever protection does not apply, so
     * history from a flying, creative or swimming stretch does not carry over.
     */
    private boolean enabled(ServerPlayer player, ServerLevel level) {
        if (!settings.preventBlockPlaceClimbing() || !settings.world().appliesTo(claims.worldKey(level))
                || player.getAbilities().instabuild || player.isSpectator() || player.getAbilities().flying
                || player.isPassenger()
                // Elytra flight is only covered while a climbable placement attempt is pending.
                || (player.isFallFlying() && !hasClimbableAttempt(player))
                || player.isSwimming() || player.isInWater() || !player.isAlive()
                || (claims.isIgnoringClaims(player.getUUID())
                        && claims.hasPermission(player, "griefprevention.ignoreclaims"))) {
            players.remove(player.getUUID());
            return false;
        }
        return true;
    }

    private boolean hasClimbableAttempt(ServerPlayer player) {
        State state = players.get(player.getUUID());
        return state != null && state.tracker.hasClimbableAttempt(now());
    }

    /**
     * Runs atomically on the map. A new State replaces the old one when the level differs by
     * identity, dropping tracker history from the other level.
     */
    private State state(ServerPlayer player, ServerLevel level) {
        return players.compute(player.getUUID(),
                (id, old) -> old == null || old.level != level ? new State(level) : old);
    }

    /**
     * A climbable block at the feet counts as support on its own. Otherwise a thin box from 0.075
     * below to 0.001 above the feet must be in loaded chunks and touch a collision shape.
     */
    private static boolean supported(ServerLevel level, ServerPlayer player, BlockPlaceClimbTracker.Position feet) {
        if (hasClimbable(level, feet)) return true;
        AABB contact = new AABB(feet.x - 0.299, feet.y - 0.075, feet.z - 0.299,
                feet.x + 0.299, feet.y + 0.001, feet.z + 0.299);
        return loaded(level, contact) && !level.noCollision(player, contact);
    }

    private static boolean hasClimbable(ServerLevel level, BlockPlaceClimbTracker.Position feet) {
        BlockPos pos = BlockPos.containing(feet.x, feet.y, feet.z);
        // Chunk coordinates come from shifting block coordinates by 4; an unloaded chunk counts as
        // not climbable, and no chunk load is caused.
        return level.hasChunk(pos.getX() >> 4, pos.getZ() >> 4) && level.getBlockState(pos).is(BlockTags.CLIMBABLE);
    }

    /**
     * The body box starts 0.001 above the feet and ends 0.001 below the top, so merely touching a
     * floor or ceiling is not counted as a collision.
     */
    private static boolean canStand(ServerLevel level, ServerPlayer player, BlockPlaceClimbTracker.Position feet) {
        AABB body = new AABB(feet.x - 0.299, feet.y + 0.001, feet.z - 0.299,
                feet.x + 0.299, feet.y + player.getBbHeight() - 0.001, feet.z + 0.299);
        return supported(level, player, feet) && loaded(level, body) && level.noCollision(player, body);
    }

    /**
     * Checks every chunk column the box covers. Flooring before the shift maps negative
     * coordinates correctly: −0.3 floors to −1, which shifts to chunk −1.
     */
    private static boolean loaded(ServerLevel level, AABB bounds) {
        for (int x = ((int) Math.floor(bounds.minX)) >> 4; x <= ((int) Math.floor(bounds.maxX)) >> 4; x++) {
            for (int z = ((int) Math.floor(bounds.minZ)) >> 4; z <= ((int) Math.floor(bounds.maxZ)) >> 4; z++) {
                if (!level.hasChunk(x, z)) return false;
            }
        }
        return true;
    }

    private static void correct(ServerPlayer player, BlockPlaceClimbTracker.Position back) {
        correct(player, back, player.getYRot(), player.getXRot());
    }

    private static void correct(ServerPlayer player, BlockPlaceClimbTracker.Position back, float yaw, float pitch) {
        // Velocity is cleared so the player does not keep moving after the teleport.
        player.setDeltaMovement(Vec3.ZERO);
        player.connection.teleport(back.x, back.y, back.z, yaw, pitch);
    }

    private static BlockPlaceClimbTracker.Position position(ServerPlayer player) {
        return new BlockPlaceClimbTracker.Position(player.getX(), player.getY(), player.getZ());
    }

    private static long now() {
        // Monotonic milliseconds, which stay unaffected when the wall clock is changed.
        return System.nanoTime() / 1_000_000L;
    }

    /**
     * Binds a tracker to the level it was built for, so state() can tell when the player has
     * changed level.
     */
    private static final class State {
        final ServerLevel level;
        final BlockPlaceClimbTracker tracker = new BlockPlaceClimbTracker();

        State(ServerLevel level) {
            this.level = level;
        }
    }
}
