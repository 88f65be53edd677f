/*
 * Server-side guard against climbing on blocks whose placement was refused in a claim. When a
 * placement is denied, deniedPlacement turns the refused block's collision boxes (or its climbable
 * position) into entries in a per-player BlockPlaceClimbTracker. beforeMove then asks the tracker
 * whether each incoming move should be set back to a recorded supported position, while moved
 * keeps recording where the player really stands. install must run first, since every hook returns
 * early while the static active instance is null. Per-player state is keyed by UUID, reset when
 * the player changes level, and removed on disconnect or whenever the feature stops applying to
 * that player.
 */
package com.belrovo.neoforge.mc1_21_10;

import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.claims.ClaimTrustLevel;
import com.belrovo.neoforge.mc1_21_10.mixin.EntityAccessor;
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

@ApiStatus.Internal public final class FabricBlockPlaceClimbProtection {
    /**
     * Volatile so hooks on any thread see the instance set by install. A later install replaces it
     * along with all per-player state.
     */
    private static volatile FabricBlockPlaceClimbProtection active;
    private final FabricClaimRepository claims;
    private final FabricSettings settings;
    /**
     * Concurrent because disconnect clearing may run apart from the movement hooks.
     */
    private final Map<UUID, State> players = new ConcurrentHashMap<>();

    private FabricBlockPlaceClimbProtection(FabricClaimRepository claims, FabricSettings settings) {
        this.claims = claims;
        this.settings = settings;
    }

    static void install(FabricClaimRepository claims, FabricSettings settings) {
        active = new FabricBlockPlaceClimbProtection(claims, settings);
        ModPlatform.current().onPlayerDisconnect((player, server) -> clear(player));
    }

    static void deniedPlacement(Player player, ServerLevel level, InteractionHand hand, BlockHitResult hit) {
        FabricBlockPlaceClimbProtection self = active;
        // Only server players the feature applies to are tracked, and only placements of block
        // items matter.
        if (self == null || !(player instanceof ServerPlayer serverPlayer) || !self.enabled(serverPlayer, level)) return;
        ItemStack stack = serverPlayer.getItemInHand(hand);
        if (!(stack.getItem() instanceof BlockItem item)) return;
        BlockPlaceContext context = new BlockPlaceContext(serverPlayer, hand, stack, hit);
        // The context resolves the position the block would actually occupy, which may differ from
        // the hit block, so the claim lookup uses that position.
        BlockPos pos = context.getClickedPos();
        ClaimSnapshot claim = self.claims.findClaimAt(level, pos);
        // Placements outside claims, or by players with build trust there, are not tracked.
        if (claim == null || self.claims.allows(claim, serverPlayer, ClaimTrustLevel.BUILD)) return;
        BlockState placed = item.getBlock().getStateForPlacement(context);
        if (placed == null) return;
        boolean climbable = placed.is(BlockTags.CLIMBABLE);
        // The collision shape is local to the block, so each box is shifted by the block position
        // into world coordinates for the tracker.
        List<BlockPlaceClimbTracker.Box> collision = placed.getCollisionShape(level, pos).toAabbs().stream()
                .map(box -> new BlockPlaceClimbTracker.Box(pos.getX() + box.minX, pos.getY() + box.minY, pos.getZ() + box.minZ, pos.getX() + box.maxX, pos.getY() + box.maxY, pos.getZ() + box.maxZ)).toList();
        // A block with no collision that is not climbable gives nothing to stand on or climb, so
        // there is nothing to guard.
        if (collision.isEmpty() && !climbable) return;
        State state = self.state(serverPlayer, level);
        BlockPlaceClimbTracker.Position old = position(serverPlayer);
        long now = now();
        // Records the current spot as supported before denying, so the tracker has a recent point
        // to send the player back to.
        if (canStand(level, serverPlayer, old)) state.tracker.recordSupported(old, now);
        // A player already on a climbable block is climbing legitimately, which is reported to the
        // tracker before the denial.
        boolean realClimbing = serverPlayer.onClimbable();
        if (realClimbing) state.tracker.allowRealClimbing();
        // Climbable placements are first handled as a single block point. If that gives no
        // setback, the collision boxes are used instead.
        BlockPlaceClimbTracker.Position restore = climbable && !realClimbing
                ? state.tracker.denyClimbablePlacement(old, Collections.singletonList(new BlockPoint(pos.getX(), pos.getY(), pos.getZ())), now) : null;
        if (restore == null) {
            restore = state.tracker.denyPlacement(old, collision, now);
        }
        // The player is moved only when the setback spot has ground and room for the body.
        if (restore != null && canStand(level, serverPlayer, restore)) correct(serverPlayer, restore);
    }

    public static boolean beforeMove(ServerPlayer player, double x, double y, double z, float yaw, float pitch) {
        FabricBlockPlaceClimbProtection self = active;
        ServerLevel level = (ServerLevel) ((EntityAccessor) player).griefPrevention$getLevel();
        // Only runs on the server thread, and needs finite yaw and pitch because they are passed
        // to the teleport. Returning false lets the move proceed unchanged.
        if (self == null || !level.getServer().isSameThread() || !Float.isFinite(yaw) || !Float.isFinite(pitch) || !self.enabled(player, level)) return false;
        State state = self.state(player, level);
        BlockPlaceClimbTracker.Position old = position(player);
        BlockPlaceClimbTracker.Position next = new BlockPlaceClimbTracker.Position(x, y, z);
        long now = now();
        // While a climbable attempt is pending, being on or moving into a real climbable block
        // marks the climbing as genuine.
        if (state.tracker.hasClimbableAttempt(now) && (player.onClimbable() || hasClimbable(level, next))) state.tracker.allowRealClimbing();
        if (supported(level, player, old)) state.tracker.recordSupported(old, now);
        BlockPlaceClimbTracker.Position restore = state.tracker.setback(next, now);
        // Returning true tells the caller the move was replaced by a teleport.
        if (restore == null || !canStand(level, player, restore)) return false;
        correct(player, restore, yaw, pitch);
        return true;
    }

    public static void moved(ServerPlayer player) {
        FabricBlockPlaceClimbProtection self = active;
        ServerLevel level = (ServerLevel) ((EntityAccessor) player).griefPrevention$getLevel();
        if (self == null || !level.getServer().isSameThread() || !self.enabled(player, level)) return;
        BlockPlaceClimbTracker.Position current = position(player);
        // Keeps the last supported position current after each accepted move, so setbacks go
        // somewhere recent.
        if (supported(level, player, current)) self.state(player, level).tracker.recordSupported(current, now());
    }

    public static void clear(ServerPlayer player) {
        FabricBlockPlaceClimbProtection self = active;
        if (self != null) self.players.remove(player.getUUID());
    }

    private boolean enabled(ServerPlayer player, ServerLevel level) {
        // Elytra flight keeps the feature on only while a climbable attempt is pending. A claim
        // bypass turns it off only when the player both ignores claims and has the permission.
        if (!settings.preventBlockPlaceClimbing() || !settings.world().appliesTo(claims.worldKey(level)) || player.getAbilities().instabuild
                || player.isSpectator() || player.getAbilities().flying || player.isPassenger() || (player.isFallFlying() && !hasClimbableAttempt(player))
                || player.isSwimming() || player.isInWater() || !player.isAlive() || claims.isIgnoringClaims(player.getUUID())
                && claims.hasPermission(player, "griefprevention.ignoreclaims")) {
            // Dropping the state here means tracker history does not survive creative mode,
            // flight, riding, water or a claim bypass.
            players.remove(player.getUUID());
            return false;
        }
        return true;
    }

    private boolean hasClimbableAttempt(ServerPlayer player) {
        State state = players.get(player.getUUID());
        return state != null && state.tracker.hasClimbableAttempt(now());
    }

    private State state(ServerPlayer player, ServerLevel level) {
        // Levels are compared by identity, so changing dimension starts a fresh tracker and
        // discards history from the old level.
        return players.compute(player.getUUID(), (uuid, old) -> old == null || old.level != level ? new State(level) : old);
    }

    private static boolean supported(ServerLevel level, ServerPlayer player, BlockPlaceClimbTracker.Position position) {
        if (hasClimbable(level, position)) return true;
        // A thin slab just under the width of a standing player, from 0.075 below the feet to
        // 0.001 above. Any collision inside it counts as ground.
        AABB contact = new AABB(position.x - 0.299, position.y - 0.075, position.z - 0.299, position.x + 0.299, position.y + 0.001, position.z + 0.299);
        return loaded(level, contact) && !level.noCollision(player, contact);
    }

    private static boolean hasClimbable(ServerLevel level, BlockPlaceClimbTracker.Position position) {
        BlockPos pos = BlockPos.containing(position.x, position.y, position.z);
        // Unloaded chunks count as not climbable, so the block is only read when its chunk is
        // loaded.
        return level.hasChunk(pos.getX() >> 4, pos.getZ() >> 4) && level.getBlockState(pos).is(BlockTags.CLIMBABLE);
    }

    private static boolean canStand(ServerLevel level, ServerPlayer player, BlockPlaceClimbTracker.Position position) {
        // The body box is shrunk by 0.001 at the feet and head so resting exactly on a surface is
        // not counted as overlapping it.
        AABB body = new AABB(position.x - 0.299, position.y + 0.001, position.z - 0.299, position.x + 0.299, position.y + player.getBbHeight() - 0.001, position.z + 0.299);
        return supported(level, player, position) && loaded(level, body) && level.noCollision(player, body);
    }

    private static boolean loaded(ServerLevel level, AABB box) {
        // Floors first so negative coordinates map correctly. For example, -0.3 floors to -1, and
        // -1 >> 4 is chunk -1.
        int minX = (int) Math.floor(box.minX) >> 4, maxX = (int) Math.floor(box.maxX) >> 4, minZ = (int) Math.floor(box.minZ) >> 4, maxZ = (int) Math.floor(box.maxZ) >> 4;
        for (int x = minX; x <= maxX; ++x) for (int z = minZ; z <= maxZ; ++z) if (!level.hasChunk(x, z)) return false;
        return true;
    }

    private static void correct(ServerPlayer player, BlockPlaceClimbTracker.Position position) {
        correct(player, position, player.getYRot(), player.getXRot());
    }

    private static void correct(ServerPlayer player, BlockPlaceClimbTracker.Position position, float yaw, float pitch) {
        // Clears velocity before teleporting so leftover momentum does not carry the player off
        // the restored spot.
        player.setDeltaMovement(Vec3.ZERO);
        player.connection.teleport(position.x, position.y, position.z, yaw, pitch);
    }

    private static BlockPlaceClimbTracker.Position position(ServerPlayer player) {
        return new BlockPlaceClimbTracker.Position(player.getX(), player.getY(), player.getZ());
    }

    private static long now() {
        // Monotonic milliseconds for the tracker's timing, not wall-clock time.
        return System.nanoTime() / 1_000_000L;
    }

    private static final class State {
        final ServerLevel level;
        /**
         * Each player's tracker belongs to one level, and state() replaces the whole State when
         * the level changes.
         */
        final BlockPlaceClimbTracker tracker = new BlockPlaceClimbTracker();

        State(ServerLevel level) {
            this.level = level;
        }
    }
}
