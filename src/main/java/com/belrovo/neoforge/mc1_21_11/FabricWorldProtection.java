package com.belrovo.neoforge.mc1_21_11;

import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.claims.ClaimTrustLevel;
import com.belrovo.messages.MessageKey;
import com.belrovo.neoforge.mc1_21_11.mixin.EntityAccessor;
import com.belrovo.protection.BlockPoint;
import com.belrovo.protection.BoundaryCrossing;
import com.belrovo.protection.BoundaryViolationAlerts;
import com.belrovo.protection.FreshSpawns;
import com.belrovo.fabric.FabricWeavingProtection;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.decoration.BlockAttachedEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.vehicle.VehicleEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Claims against world events, decided for the mixins. A claim keeps out players without the trust
 * it takes (build for blocks and hurting, container for creatures) and whatever comes from outside
 * it. Everything is allowed until the adapter installs the protection, and in levels it does not
 * cover: client levels and worlds without claims.
 */
@ApiStatus.Internal
public final class FabricWorldProtection {

    /** Set by install; the mixins read it on every call. */
    static volatile @Nullable FabricWorldProtection active;

    private final FabricClaimRepository claims;
    private final FabricSettings settings;
    private final FabricDenialFeedback feedback;
    private final FabricClaimAlerts alerts;
    private final FabricWeavingProtection weaving;
    // Weakly keyed by entity, so entries go with it; mobs are also finalized on world-generation threads.
    private final Map<Object, String> spawnReasons = Collections.synchronizedMap(new WeakHashMap<>());
    private final FreshSpawns freshSpawns = new FreshSpawns();

    private FabricWorldProtection(FabricClaimRepository claims, FabricSettings settings,
            FabricDenialFeedback feedback, FabricClaimAlerts alerts) {
        this.claims = claims;
        this.settings = settings;
        this.feedback = feedback;
        this.alerts = alerts;
        this.weaving = new FabricWeavingProtection(claims, settings.world());
    }

    /** Starts protecting; refused crossings go to the alerts, refusals to players through the feedback. */
    static void install(@NotNull FabricClaimRepository claims, @NotNull FabricSettings settings,
            @NotNull FabricDenialFeedback feedback, @NotNull FabricClaimAlerts alerts) {
        active = new FabricWorldProtection(claims, settings, feedback, alerts);
    }

    /** Whether the damage may hurt the target; only damage a player causes is judged. */
    public static boolean mayDamage(@NotNull Entity target, @NotNull ServerLevel level, @NotNull DamageSource source) {
        if (in(level) == null || !(source.getEntity() instanceof Player attacker)) {
            return true;
        }
        // Players may hurt each other, but not one who has just respawned and not moved yet.
        if (target instanceof ServerPlayer victim) {
            return !freshImmune(victim);
        }
        return !guarded(target) || mayAct(level, target.blockPosition(), attacker, ClaimTrustLevel.BUILD);
    }

    /** Whether the fishing rod's owner may pull the hooked entity. */
    public static boolean mayReelIn(@Nullable Player owner, @NotNull Entity hooked) {
        return owner == null || !guarded(hooked)
                || mayAct(levelOf(hooked), hooked.blockPosition(), owner, ClaimTrustLevel.CONTAINER);
    }

    /** Whether a potion's or cloud's effect may reach the target. */
    public static boolean mayApplyPotionEffect(@NotNull LivingEntity target, @NotNull Level level,
            @Nullable Entity source, @NotNull MobEffectInstance effect) {
        return mayAffect(target, level, source);
    }

    /** Whether a potion or cloud may give the target weaving, whose death would spin cobwebs. */
    public static boolean mayApplyWeaving(@NotNull LivingEntity target, @NotNull Level level, @Nullable Entity source) {
        return mayAffect(target, level, source);
    }

    /** A potion or cloud affects a claimed creature for a thrower with container trust, or from a dispenser in that claim. */
    private static boolean mayAffect(LivingEntity target, Level level, @Nullable Entity source) {
        FabricWorldProtection protection = in(level);
        if (protection == null || !guarded(target)) {
            return true;
        }
        Entity thrower = source instanceof Projectile potion ? potion.getOwner()
                : source instanceof AreaEffectCloud cloud ? cloud.getOwner() : source;
        FabricPotionSources.Origin origin = source == null ? null : FabricPotionSources.origin(source);
        return protection.weaving.mayApplyToCreature(protection.claims.worldKey(level), point(target.blockPosition()),
                protection.trust(thrower), origin == null ? null : origin.world(),
                origin == null ? null : origin.position());
    }

    /** Whether the cobweb of a dying weaver may go here; a player weaver is judged by their trust. */
    public static boolean mayPlaceWeavingWeb(@NotNull ServerLevel level, @NotNull BlockPos pos,
            @Nullable LivingEntity dyingWeaver) {
        FabricWorldProtection protection = in(level);
        return protection == null || protection.weaving.mayPlaceWeb(protection.claims.worldKey(level), point(pos),
                protection.trust(dyingWeaver),
                dyingWeaver != null && protection.claims.isIgnoringClaims(dyingWeaver.getUUID()));
    }

    /** Whether a fluid may flow into the block: only within one claim, or outside claims. */
    public static boolean mayFlow(@NotNull LevelAccessor level, @NotNull BlockPos pos, @NotNull Direction direction,
            @NotNull FluidState fluid) {
        FabricWorldProtection protection = in(level);
        if (protection == null) {
            return true;
        }
        ServerLevel server = (ServerLevel) level;
        BlockPos from = pos.relative(direction, -1);
        // The block it flows from tells lava from water.
        boolean lava = server.getBlockState(from).is(Blocks.LAVA);
        return protection.crosses(server, from, pos, BoundaryViolationAlerts.Kind.LIQUID,
                BoundaryViolationAlerts.liquidRadius(lava, server.dimension() == Level.NETHER));
    }

    /** Lightning sets nothing alight in a claim. */
    public static boolean mayLightningStartFire(@NotNull Level level, @NotNull Entity bolt) {
        return mayAct(level, bolt.blockPosition(), null, ClaimTrustLevel.BUILD);
    }

    /** Whether the piston may move its blocks: the piston, its head and every block moved or broken in one claim, or all outside claims. */
    public static boolean mayMovePiston(@NotNull Level level, @NotNull BlockPos pos, @NotNull Direction facing,
            boolean extending, @NotNull Direction pushDirection, @NotNull List<BlockPos> toPush,
            @NotNull List<BlockPos> toDestroy) {
        FabricWorldProtection protection = in(level);
        if (protection == null) {
            return true;
        }
        List<BlockPos> reached = BoundaryCrossing.pistonReach(toDestroy, extending ? pos.relative(facing, 1) : null,
                toPush, block -> block.relative(pushDirection, 1));
        return reached.stream().allMatch(block -> protection.crosses((ServerLevel) level, pos, block,
                BoundaryViolationAlerts.Kind.PISTON, BoundaryViolationAlerts.PISTON_RADIUS));
    }

    /** Remembers why the mob was spawned, for {@link #maySpawn}. */
    public static void rememberSpawnReason(@NotNull Mob mob, @NotNull String reasonEnumName) {
        FabricWorldProtection protection = active;
        if (protection != null) {
            protection.spawnReasons.put(mob, reasonEnumName);
        }
    }

    /**
     * Whether the entity may be added. What a player's item use adds to a claim takes their trust: a
     * mob, which was given a spawn reason, container trust, anything else build trust. The drops of
     * a death and portal travellers are always let in.
     */
    public static boolean maySpawn(@NotNull ServerLevel level, @NotNull Entity entity) {
        FabricWorldProtection protection = in(level);
        FabricMutationContext.Context context = FabricMutationContext.current();
        return protection == null || context == null || context.actor() == null || context.portal() || context.death()
                || mayAct(level, entity.blockPosition(), context.actor(),
                        protection.spawnReasons.containsKey(entity) ? ClaimTrustLevel.CONTAINER : ClaimTrustLevel.BUILD);
    }

    /** Whether a portal may take up the blocks: in a claim only for an actor with build trust. */
    public static boolean mayCreatePortal(@NotNull ServerLevel level, @NotNull List<BlockPos> blocks,
            @Nullable Entity actor) {
        return blocks.stream().allMatch(block -> mayAct(level, block, actor, ClaimTrustLevel.BUILD));
    }

    /** Marks a player who respawned after dying: other players cannot hurt them until they move. */
    public static void markFreshSpawn(@NotNull ServerPlayer player) {
        FabricWorldProtection protection = active;
        if (protection != null) {
            protection.freshSpawns.mark(player.getUUID());
        }
    }

    /** Whether the player is still fresh from respawning: they stand where their first tick found them. */
    public static boolean freshImmune(@NotNull ServerPlayer player) {
        FabricWorldProtection protection = active;
        return protection != null && protection.freshSpawns.immune(player.getUUID(), point(player.blockPosition()));
    }

    /** Whether the player may edit the sign; a refused player is told. */
    public static boolean mayEditSign(@NotNull Player player, @Nullable Level level, @NotNull BlockPos pos) {
        if (mayAct(level, pos, player, ClaimTrustLevel.BUILD)) {
            return true;
        }
        if (player instanceof ServerPlayer refused) {
            active.feedback.sendError(refused, MessageKey.NO_SIGN_EDIT_PERMISSION);
        }
        return false;
    }

    /** The merge goal names no block, so silverfish hide in none once claims are protected. */
    public static boolean maySilverfishBreakBlocks() {
        return active == null;
    }

    /** The installed protection if it covers the level: a server level of a world with claims. */
    private static @Nullable FabricWorldProtection in(@Nullable Object level) {
        FabricWorldProtection protection = active;
        return protection != null && level instanceof ServerLevel server
                && protection.settings.world().appliesTo(protection.claims.worldKey(server)) ? protection : null;
    }

    /** Whether the actor may act at the position: outside claims, or as a player with the trust. */
    private static boolean mayAct(@Nullable Level level, BlockPos pos, @Nullable Entity actor, ClaimTrustLevel trust) {
        FabricWorldProtection protection = in(level);
        ClaimSnapshot claim = protection == null ? null : protection.claims.findClaimAt(level, pos);
        return claim == null || actor instanceof ServerPlayer player && protection.claims.allows(claim, player, trust);
    }

    /** Whether something may cross between the positions; a refused crossing is reported to the owners of both sides. */
    private boolean crosses(ServerLevel level, BlockPos from, BlockPos to, BoundaryViolationAlerts.Kind kind, int radius) {
        return BoundaryCrossing.allowed(claims.findClaimAt(level, from), from, claims.findClaimAt(level, to), to,
                (claim, at, direction) -> alerts.record(level, claim, at, kind, direction, radius));
    }

    private @Nullable BiPredicate<ClaimSnapshot, ClaimTrustLevel> trust(@Nullable Entity actor) {
        return actor instanceof ServerPlayer player ? (claim, level) -> claims.allows(claim, player, level) : null;
    }

    /** Players and monsters are not guarded; other creatures are, and so are frames, crystals and vehicles. */
    private static boolean guarded(Entity entity) {
        return entity instanceof LivingEntity ? !(entity instanceof Player || entity instanceof Enemy)
                : entity instanceof BlockAttachedEntity || entity instanceof EndCrystal || entity instanceof VehicleEntity;
    }

    private static Level levelOf(Entity entity) {
        return ((EntityAccessor) entity).griefPrevention$getLevel();
    }

    private static BlockPoint point(BlockPos pos) {
        return new BlockPoint(pos.getX(), pos.getY(), pos.getZ());
    }
}
