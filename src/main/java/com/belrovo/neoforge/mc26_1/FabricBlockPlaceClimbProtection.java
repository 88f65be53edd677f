/*
 * Stops players from using blocks whose placement in a claim was denied as a foothold, by
 * teleporting them back to a recorded footing. deniedPlacement runs after a denied placement: it
 * works out the block that would have been placed and hands its collision boxes, or its climbable
 * position, to a per-player BlockPlaceClimbTracker. beforeMove asks the tracker for a setback on
 * each movement request, and moved records supported positions. All static entry points go through
 * the volatile active instance that install sets. Per-player State lives in a concurrent map keyed
 * by UUID and is dropped on disconnect, on level change, or whenever the checks stop applying.
 */
package com.belrovo.neoforge.mc26_1;

import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.claims.ClaimTrustLevel;
import com.belrovo.neoforge.mc26_1.mixin.EntityAccessor;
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

@ApiStatus.Internal
public final class FabricBlockPlaceClimbProtection
{
    /**
     * Null until install; each entry point reads it once into a local, so a call works with a
     * single instance throughout.
     */
    private static volatile FabricBlockPlaceClimbProtection active;

    private final FabricClaimRepository claims;
    private final FabricSettings settings;
    private final Map<UUID, State> players = new ConcurrentHashMap<>();

    private FabricBlockPlaceClimbProtection(FabricClaimRepository claims, FabricSettings settings)
    {
        this.claims = claims;
        this.settings = settings;
    }

    static void install(FabricClaimRepository claims, FabricSettings settings)
    {
        active = new FabricBlockPlaceClimbProtection(claims, settings);
        // Disconnecting drops the player's tracker.
        ModPlatform.current().onPlayerDisconnect((player, server) -> clear(player));
    }

    static void deniedPlacement(Player actor, ServerLevel level, InteractionHand hand, BlockHitResult hit)
    {
        FabricBlockPlaceClimbProtection protection = active;
        // Acts only for server players the protection applies to in this level; enabled also
        // clears their state when it doesn't apply.
        if (protection == null || !(actor instanceof ServerPlayer player) || !protection.enabled(player, level))
        {
            return;
        }
        ItemStack stack = player.getItemInHand(hand);
        if (!(stack.getItem() instanceof BlockItem item))
        {
            return;
        }
        // Rebuilds the placement context from the hit so the position and block state match what
        // the item would have produced.
        BlockPlaceContext context = new BlockPlaceContext(player, hand, stack, hit);
        BlockPos pos = context.getClickedPos();
        ClaimSnapshot claim = protection.claims.findClaimAt(level, pos);
        // Only placements inside a claim where the player lacks build trust count; unclaimed land
        // and allowed builders are left alone.
        if (claim == null || protection.claims.allows(claim, player, ClaimTrustLevel.BUILD))
        {
            return;
        }
        BlockState placed = item.getBlock().getStateForPlacement(context);
        if (placed == null)
        {
            return;
        }
        boolean climbable = placed.is(BlockTags.CLIMBABLE);
        // Collision boxes are block-local, so adding pos moves them to world coordinates: a full
        // cube at (10, 64, -3) becomes 10..11, 64..65, -3..-2.
        List<BlockPlaceClimbTracker.Box> collision = placed.getCollisionShape(level, pos).toAabbs().stream()
                .map(box -> new BlockPlaceClimbTracker.Box(pos.getX() + box.minX, pos.getY() + box.minY, pos.getZ() + box.minZ,
                        pos.getX() + box.maxX, pos.getY() + box.maxY, pos.getZ() + box.maxZ)).toList();
        // A block with no collision and no climbable tag gives no foothold, so nothing is tracked.
        if (collision.isEmpty() && !climbable)
        {
            return;
        }
        State state = protection.state(player, level);
        BlockPlaceClimbTracker.Position current = position(player);
        long now = now();
        // The current footing is recorded before the denial, giving the tracker a place to send
        // the player back to.
        if (canStand(level, player, current))
        {
            state.tracker.recordSupported(current, now);
        }
        boolean realClimbing = player.onClimbable();
        // A player already on a real climbable is reported to the tracker before the denial is
        // weighed.
        if (realClimbing)
        {
            state.tracker.allowRealClimbing();
        }
        // A climbable placement goes to the climbable check only when the player isn't already
        // climbing. Otherwise, or when that check returns null, the collision boxes decide.
        BlockPlaceClimbTracker.Position back = climbable && !realClimbing
                ? state.tracker.denyClimbablePlacement(current, Collections.singletonList(
                new BlockPoint(pos.getX(), pos.getY(), pos.getZ())), now) : null;
        if (back == null)
        {
            back = state.tracker.denyPlacement(current, collision, now);
        }
        // A setback is used only when the player can stand there with chunks loaded; otherwise the
        // player stays where they are.
        if (back != null && canStand(level, player, back))
        {
            correct(player, back);
        }
    }

    public static boolean beforeMove(ServerPlayer player, double x, double y, double z, float yaw, float pitch)
    {
        FabricBlockPlaceClimbProtection protection = active;
        ServerLevel level = (ServerLevel) ((EntityAccessor) player).griefPrevention$getLevel();
        // Runs only on the server thread and only with finite rotation, since the rotation is
        // passed on to the teleport.
        if (protection == null || !level.getServer().isSameThread() || !Float.isFinite(yaw) || !Float.isFinite(pitch)
                || !protection.enabled(player, level))
        {
            return false;
        }
        State state = protection.state(player, level);
        BlockPlaceClimbTracker.Position current = position(player);
        BlockPlaceClimbTracker.Position destination = new BlockPlaceClimbTracker.Position(x, y, z);
        long now = now();
        // While a climbable placement attempt is still on record, actually being on or moving into
        // a climbable block tells the tracker the climb is genuine.
        if (state.tracker.hasClimbableAttempt(now) && (player.onClimbable() || hasClimbable(level, destination)))
        {
            state.tracker.allowRealClimbing();
        }
        // Supported positions are recorded before asking for a setback, so the tracker's last
        // footing includes the current one.
        if (supported(level, player, current))
        {
            state.tracker.recordSupported(current, now);
        }
        BlockPlaceClimbTracker.Position back = state.tracker.setback(destination, now);
        if (back != null && canStand(level, player, back))
        {
            correct(player, back, yaw, pitch);
            // True only after the player was teleported back; false leaves the move alone.
            return true;
        }
        return false;
    }

    public static void moved(ServerPlayer player)
    {
        FabricBlockPlaceClimbProtection protection = active;
        ServerLevel level = (ServerLevel) ((EntityAccessor) player).griefPrevention$getLevel();
        if (protection == null || !level.getServer().isSameThread() || !protection.enabled(player, level))
        {
            return;
        }
        BlockPlaceClimbTracker.Position current = position(player);
        // Only supported positions are recorded; positions in mid-air are not.
        if (supported(level, player, current))
        {
            protection.state(player, level).tracker.recordSupported(current, now());
        }
    }

    public static void clear(ServerPlayer player)
    {
        FabricBlockPlaceClimbProtection protection = active;
        if (protection != null)
        {
            protection.players.remove(player.getUUID());
        }
    }

    private boolean enabled(ServerPlayer player, ServerLevel level)
    {
        // && binds tighter than ||. So elytra flight disables the checks only when no climbable
        // attempt is pending, and ignoring claims disables them only together with the
        // ignoreclaims permission.
        if (!settings.preventBlockPlaceClimbing() || !settings.world().appliesTo(claims.worldKey(level))
                || player.getAbilities().instabuild || player.isSpectator() || player.getAbilities().flying
                || player.isPassenger() || player.isFallFlying() && !hasClimbableAttempt(player)
                || player.isSwimming() || player.isInWater() || !player.isAlive()
                || claims.isIgnoringClaims(player.getUUID()) && claims.hasPermission(player, "griefprevention.ignoreclaims"))
        {
            // Leaving the protected conditions also forgets the tracker, so old attempts don't
            // carry over when the conditions apply again.
            players.remove(player.getUUID());
            return false;
        }
        return true;
    }

    private boolean hasClimbableAttempt(ServerPlayer player)
    {
        State state = players.get(player.getUUID());
        return state != null && state.tracker.hasClimbableAttempt(now());
    }

    private State state(ServerPlayer player, ServerLevel level)
    {
        // compute replaces the state when the player's level differs by identity, so a world
        // change starts a fresh tracker.
        return players.compute(player.getUUID(), (id, old) -> old == null || old.level != level ? new State(level) : old);
    }

    private static boolean supported(ServerLevel level, ServerPlayer player, BlockPlaceClimbTracker.Position feet)
    {
        if (hasClimbable(level, feet))
        {
            return true;
        }
        // A thin slab just under the feet, 0.598 wide, reaching from 0.075 below to 0.001 above.
        // Any collision inside it counts as standing.
        AABB contact = new AABB(feet.x - 0.299, feet.y - 0.075, feet.z - 0.299,
                feet.x + 0.299, feet.y + 0.001, feet.z + 0.299);
        // Unloaded chunks count as unsupported.
        return loaded(level, contact) && !level.noCollision(player, contact);
    }

    private static boolean hasClimbable(ServerLevel level, BlockPlaceClimbTracker.Position feet)
    {
        BlockPos pos = BlockPos.containing(feet.x, feet.y, feet.z);
        // The chunk test limits the block lookup to loaded chunks; >> 4 turns block coordinates
        // into chunk coordinates.
        return level.hasChunk(pos.getX() >> 4, pos.getZ() >> 4) && level.getBlockState(pos).is(BlockTags.CLIMBABLE);
    }

    private static boolean canStand(ServerLevel level, ServerPlayer player, BlockPlaceClimbTracker.Position feet)
    {
        // The body box starts just above the feet and stops just under the head, so touching the
        // floor or ceiling doesn't count as a collision.
        AABB body = new AABB(feet.x - 0.299, feet.y + 0.001, feet.z - 0.299,
                feet.x + 0.299, feet.y + player.getBbHeight() - 0.001, feet.z + 0.299);
        // Needs footing, loaded chunks and a free body box all at once.
        return supported(level, player, feet) && loaded(level, body) && level.noCollision(player, body);
    }

    private static boolean loaded(ServerLevel level, AABB bounds)
    {
        // Floors before shifting so negative coordinates map correctly: minX -0.299 floors to -1,
        // giving chunk -1, and maxX 0.299 gives chunk 0, so both chunks are checked.
        for (int x = (int) Math.floor(bounds.minX) >> 4; x <= (int) Math.floor(bounds.maxX) >> 4; x++)
        {
            for (int z = (int) Math.floor(bounds.minZ) >> 4; z <= (int) Math.floor(bounds.maxZ) >> 4; z++)
            {
                if (!level.hasChunk(x, z))
                {
                    return false;
                }
            }
        }
        return true;
    }

    private static void correct(ServerPlayer player, BlockPlaceClimbTracker.Position back)
    {
        correct(player, back, player.getYRot(), player.getXRot());
    }

    private static void correct(ServerPlayer player, BlockPlaceClimbTracker.Position back, float yaw, float pitch)
    {
        // Velocity is cleared before the teleport so the player doesn't keep moving after the
        // correction.
        player.setDeltaMovement(Vec3.ZERO);
        player.connection.teleport(back.x, back.y, back.z, yaw, pitch);
    }

    private static BlockPlaceClimbTracker.Position position(ServerPlayer player)
    {
        return new BlockPlaceClimbTracker.Position(player.getX(), player.getY(), player.getZ());
    }

    private static long now()
    {
        // Monotonic milliseconds from nanoTime, so wall-clock changes don't shift the tracker's
        // timing.
        return System.nanoTime() / 1_000_000L;
    }

    private static final class State
    {
        final ServerLevel level;
        final BlockPlaceClimbTracker tracker = new BlockPlaceClimbTracker();

        State(ServerLevel level)
        {
            this.level = level;
        }
    }
}
