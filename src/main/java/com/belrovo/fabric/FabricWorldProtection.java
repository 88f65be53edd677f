package com.belrovo.fabric;

import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.claims.ClaimTrustLevel;
import com.belrovo.fabric.mixin.CompoundContainerAccessor;
import com.belrovo.fabric.mixin.EntityAccessor;
import com.belrovo.messages.MessageKey;
import com.belrovo.protection.BlockPoint;
import com.belrovo.protection.BoundaryCrossing;
import com.belrovo.protection.BoundaryViolationAlerts;
import com.belrovo.protection.FreshSpawns;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.function.BiPredicate;

import net.minecraft.class_1258;
import net.minecraft.class_1263;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1295;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1511;
import net.minecraft.class_1540;
import net.minecraft.class_1542;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_1703;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2315;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3610;
import net.minecraft.class_3965;
import net.minecraft.class_7923;
import net.minecraft.class_8836;
import net.minecraft.class_9691;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Claims against world events, decided for the mixins. A claim keeps out players without the trust
 * it takes (build for blocks and hurting, container for creatures and containers) and whatever
 * comes from outside it. Everything is allowed until the adapter installs the protection, and in
 * levels it does not cover: client levels, worlds without claims, and world generation, where the
 * mixins fire too.
 */
@ApiStatus.Internal
public final class FabricWorldProtection {

    /** What a fire may do to the block next to it. */
    public enum FireVerdict {
        ALLOW,
        /** The block is spared; the fire burns on. */
        DENY,
        /** The block is spared and the fire goes out, so it stops trying. */
        DENY_AND_EXTINGUISH
    }

    /** How far a player reaches, as the game's block interaction range. */
    private static final double REACH = 5.0;

    /** Set by install; the mixins read it on every call. */
    static volatile @Nullable FabricWorldProtection active;

    final FabricClaimRepository claims;
    private final FabricSettings settings;
    private final FabricDenialFeedback feedback;
    private final FabricClaimAlerts alerts;
    private final FabricWeavingProtection weaving;
    // Weakly keyed by entity, so entries go with it; mobs are also finalized on world-generation threads.
    private final Map<Object, String> spawnReasons = Collections.synchronizedMap(new WeakHashMap<>());
    private final Map<Object, class_2338> fallingOrigins = Collections.synchronizedMap(new WeakHashMap<>());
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
    public static boolean mayDamage(@NotNull class_1297 target, @NotNull class_1937 level, @NotNull class_1282 source) {
        return !(source.method_5529() instanceof class_1657 attacker) || mayHit(target, level, attacker);
    }

    /** Whether the sweep of the attacker may knock the target back. */
    public static boolean mayAttack(@NotNull class_1309 target, @NotNull class_1937 level, @NotNull class_1657 attacker) {
        return mayHit(target, level, attacker);
    }

    private static boolean mayHit(class_1297 target, class_1937 level, class_1657 attacker) {
        if (in(level) == null) {
            return true;
        }
        // Players may hurt each other, but not one who has just respawned and not moved yet.
        if (target instanceof class_3222 victim) {
            return !freshImmune(victim);
        }
        return !guarded(target) || mayAct(level, target.method_24515(), attacker, ClaimTrustLevel.BUILD);
    }

    /** Whether the fishing rod's owner may pull the hooked entity. */
    public static boolean mayReelIn(@Nullable class_1657 owner, @NotNull class_1297 hooked) {
        return owner == null || !guarded(hooked)
                || mayAct(levelOf(hooked), hooked.method_24515(), owner, ClaimTrustLevel.CONTAINER);
    }

    /** Explosions hurt no guarded entity in a claim. */
    public static boolean mayExplosionDamage(@NotNull class_3218 level, @NotNull class_1297 victim) {
        return !guarded(victim) || mayAct(level, victim.method_24515(), null, ClaimTrustLevel.BUILD);
    }

    /** Whether the dispenser may fire into the block it faces. */
    public static boolean mayDispense(@NotNull class_3218 level, @NotNull class_2680 state, @NotNull class_2338 pos) {
        return reaches(level, pos, pos.method_10079(state.method_11654(class_2315.field_10918), 1));
    }

    /** Whether the hopper may take the item entity. */
    public static boolean mayHopperPickup(@NotNull class_1263 destination, @NotNull class_1542 item) {
        class_2586 hopper = blockOf(destination);
        return hopper == null || reaches(hopper.method_10997(), hopper.method_11016(), item.method_24515());
    }

    /** Whether the hopper may pull items out of the source container. */
    public static boolean mayTransferItems(@NotNull class_1263 source, @NotNull class_1263 destination) {
        class_2586 from = blockOf(source);
        class_2586 to = blockOf(destination);
        return from == null || to == null || reaches(to.method_10997(), to.method_11016(), from.method_11016());
    }

    /** Whether a sulfur cube may move sideways: not into a claim from outside it. */
    public static boolean mayMoveSulfurCube(@NotNull class_1297 entity, @NotNull class_243 movement) {
        return !class_7923.field_41177.method_10221(entity.method_5864()).method_12832().equals("sulfur_cube")
                || reaches(levelOf(entity), entity.method_24515(), class_2338.method_49637(
                        entity.method_23317() + movement.field_1352, entity.method_23318(),
                        entity.method_23321() + movement.field_1350));
    }

    /** Whether the falling block may land: in a claim only when it started falling in that claim. */
    public static boolean mayFallingBlockLand(@NotNull class_1937 level, @NotNull class_2680 fallingState,
            @NotNull class_2338 landing) {
        FabricWorldProtection protection = in(level);
        if (protection == null || protection.claimAt(level, landing) == null) {
            return true;
        }
        // Only the state is passed; the falling entity at the landing spot knows where it started.
        class_238 spot = new class_238(landing.method_10263(), landing.method_10264(), landing.method_10260(),
                landing.method_10263() + 1, landing.method_10264() + 1, landing.method_10260() + 1);
        class_2338 origin = level.method_8333(null, spot,
                        entity -> entity instanceof class_1540 falling && falling.method_6964() == fallingState)
                .stream().map(protection.fallingOrigins::get).filter(Objects::nonNull).findFirst().orElse(null);
        return origin != null && reaches(level, origin, landing);
    }

    /** Whether the entity may trample the farmland. */
    public static boolean mayTrample(@Nullable class_1297 source, @NotNull class_1937 level, @NotNull class_2338 pos) {
        return mayAct(level, pos, source, ClaimTrustLevel.BUILD);
    }

    /** What the fire may do to the block it would burn out. */
    public static @NotNull FireVerdict mayBurn(@NotNull class_1937 level, @NotNull class_2338 burning,
            @NotNull class_2338 firePos) {
        return fire(level, firePos, burning);
    }

    /** What the fire may do to the block it would set alight. */
    public static @NotNull FireVerdict maySpreadFire(@NotNull class_3218 level, @NotNull class_2338 firePos,
            @NotNull class_2338 target) {
        return fire(level, firePos, target);
    }

    /** Fire may reach a block outside claims or in its own claim. */
    private static FireVerdict fire(class_1937 level, class_2338 firePos, class_2338 target) {
        if (reaches(level, firePos, target)) {
            return FireVerdict.ALLOW;
        }
        // A fire in the open at a claim's edge is put out; one in another claim is left to that claim.
        return active.claimAt(level, firePos) == null ? FireVerdict.DENY_AND_EXTINGUISH : FireVerdict.DENY;
    }

    /** Puts out a fire given {@link FireVerdict#DENY_AND_EXTINGUISH}. */
    public static void extinguish(@NotNull class_3218 level, @NotNull class_2338 firePos) {
        // The tick may already have burnt the fire out.
        if (level.method_8320(firePos).method_27852(class_2246.field_10036)) {
            level.method_8652(firePos, class_2246.field_10124.method_9564(), 3);
        }
    }

    /** Whether a fluid may flow into the block: only within one claim, or outside claims. */
    public static boolean mayFlow(@NotNull class_1936 level, @NotNull class_2338 pos, @NotNull class_2350 direction,
            @NotNull class_3610 fluid) {
        FabricWorldProtection protection = in(level);
        if (protection == null) {
            return true;
        }
        class_3218 server = (class_3218) level;
        class_2338 from = pos.method_10079(direction, -1);
        // The block it flows from tells lava from water.
        boolean lava = server.method_8320(from).method_27852(class_2246.field_10164);
        return protection.crosses(server, from, pos, BoundaryViolationAlerts.Kind.LIQUID,
                BoundaryViolationAlerts.liquidRadius(lava, server.method_27983() == class_1937.field_25180));
    }

    /** Lava sets nothing alight in creative-rules worlds. */
    public static boolean mayLavaIgnite(@NotNull class_3218 level) {
        FabricWorldProtection protection = in(level);
        return protection == null || !protection.settings.world().creativeRulesApply(protection.claims.worldKey(level));
    }

    /** Lightning sets nothing alight in a claim. */
    public static boolean mayLightningStartFire(@NotNull class_1937 level, @NotNull class_1297 bolt) {
        return mayAct(level, bolt.method_24515(), null, ClaimTrustLevel.BUILD);
    }

    /** Whether the piston may move its blocks: the piston, its head and every block moved or broken in one claim, or all outside claims. */
    public static boolean mayMovePiston(@NotNull class_1937 level, @NotNull class_2338 pos, @NotNull class_2350 facing,
            boolean extending, @NotNull class_2350 pushDirection, @NotNull List<class_2338> toPush,
            @NotNull List<class_2338> toDestroy) {
        FabricWorldProtection protection = in(level);
        if (protection == null) {
            return true;
        }
        List<class_2338> reached = BoundaryCrossing.pistonReach(toDestroy, extending ? pos.method_10079(facing, 1) : null,
                toPush, block -> block.method_10079(pushDirection, 1));
        return reached.stream().allMatch(block -> protection.crosses((class_3218) level, pos, block,
                BoundaryViolationAlerts.Kind.PISTON, BoundaryViolationAlerts.PISTON_RADIUS));
    }

    /** Whether a potion's or cloud's effect may reach the target. */
    public static boolean mayApplyPotionEffect(@NotNull class_1309 target, @NotNull class_1937 level,
            @Nullable class_1297 source, @NotNull class_1293 effect) {
        return mayAffect(target, level, source);
    }

    /** Whether a potion or cloud may give the target weaving, whose death would spin cobwebs. */
    public static boolean mayApplyWeaving(@NotNull class_1309 target, @NotNull class_1937 level,
            @Nullable class_1297 source) {
        return mayAffect(target, level, source);
    }

    /** A potion or cloud affects a claimed creature for a thrower with container trust, or from a dispenser in that claim. */
    private static boolean mayAffect(class_1309 target, class_1937 level, @Nullable class_1297 source) {
        FabricWorldProtection protection = in(level);
        if (protection == null || !guarded(target)) {
            return true;
        }
        class_1297 thrower = source instanceof class_1676 potion ? potion.method_24921()
                : source instanceof class_1295 cloud ? cloud.method_24921() : source;
        FabricPotionSources.Origin origin = source == null ? null : FabricPotionSources.origin(source);
        return protection.weaving.mayApplyToCreature(protection.claims.worldKey(level), point(target.method_24515()),
                protection.trust(thrower), origin == null ? null : origin.world(),
                origin == null ? null : origin.position());
    }

    /** Whether the cobweb of a dying weaver may go here; a player weaver is judged by their trust. */
    public static boolean mayPlaceWeavingWeb(@NotNull class_3218 level, @NotNull class_2338 pos,
            @Nullable class_1309 dyingWeaver) {
        FabricWorldProtection protection = in(level);
        return protection == null || protection.weaving.mayPlaceWeb(protection.claims.worldKey(level), point(pos),
                protection.trust(dyingWeaver),
                dyingWeaver != null && protection.claims.isIgnoringClaims(dyingWeaver.method_5667()));
    }

    /** Whether the player may take the book of the lectern they are looking at. */
    public static boolean mayTakeLecternBook(@NotNull class_1703 menu, @NotNull class_1657 player) {
        // The menu does not say where its lectern is; the player is looking at it.
        class_239 hit = player.method_5745(REACH, 1.0F, false);
        return !(hit instanceof class_3965 block) || hit.method_17783() != class_239.class_240.field_1332
                || mayAct(levelOf(player), block.method_17777(), player, ClaimTrustLevel.CONTAINER)
                || refuse(player, MessageKey.NO_LECTERN_BOOK_PERMISSION);
    }

    /** Whether the player may edit the sign; a refused player is told. */
    public static boolean mayEditSign(@NotNull class_1657 player, @NotNull class_1937 level, @NotNull class_2338 pos) {
        return mayAct(level, pos, player, ClaimTrustLevel.BUILD) || refuse(player, MessageKey.NO_SIGN_EDIT_PERMISSION);
    }

    private static boolean refuse(class_1657 player, MessageKey message) {
        if (player instanceof class_3222 refused) {
            active.feedback.sendError(refused, message);
        }
        return false;
    }

    /** Whether the block may change under the current cause; changes with no cause are not judged. */
    public static boolean mayScopedChange(@NotNull class_1937 level, @NotNull class_2338 pos) {
        FabricMutationContext.Context context = FabricMutationContext.current();
        if (context == null) {
            return true;
        }
        // Growth may not reach into a claim from outside it.
        if (context.origin() != null) {
            return reaches(level, context.origin(), pos);
        }
        // Mobs change nothing in claims; the actor of item use, portal travel or death needs build trust.
        return context.actor() == null && !context.silverfish() && !context.rabbit()
                || mayAct(level, pos, context.actor(), ClaimTrustLevel.BUILD);
    }

    /** In creative-rules worlds a player's item use places blocks only in claims, unless the player ignores claims. */
    public static boolean mayPlaceCreativeActive(@NotNull class_1937 level, @NotNull class_2338 pos,
            @NotNull class_2680 newState) {
        FabricMutationContext.Context context = FabricMutationContext.current();
        // Every block change comes here, so the cheap tests go first.
        if (context == null || !itemUse(context) || !(context.actor() instanceof class_1657 player)
                || newState.method_26215()) {
            return true;
        }
        FabricWorldProtection protection = in(level);
        return protection == null || !protection.settings.world().creativeRulesApply(protection.claims.worldKey(level))
                || protection.claimAt(level, pos) != null || protection.claims.isIgnoringClaims(player.method_5667());
    }

    /** Mobs break no blocks in claims; players are judged when they break blocks themselves. */
    public static boolean mayMobDestroy(@NotNull class_1937 level, @NotNull class_2338 pos, @Nullable class_1297 breaker) {
        return breaker == null || breaker instanceof class_1657 || mayAct(level, pos, null, ClaimTrustLevel.BUILD);
    }

    /** The merge goal names no block, so silverfish hide in none once claims are protected. */
    public static boolean maySilverfishBreakBlocks() {
        return active == null;
    }

    /** Remembers why the mob was spawned, for {@link #maySpawn}. */
    public static void rememberSpawnReason(@NotNull class_1308 mob, @NotNull String reasonEnumName) {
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
    public static boolean maySpawn(@NotNull class_3218 level, @NotNull class_1297 entity) {
        FabricWorldProtection protection = in(level);
        if (protection == null) {
            return true;
        }
        if (entity instanceof class_1540) {
            protection.fallingOrigins.put(entity, entity.method_24515());
        }
        FabricMutationContext.Context context = FabricMutationContext.current();
        return context == null || !itemUse(context) || mayAct(level, entity.method_24515(), context.actor(),
                protection.spawnReasons.containsKey(entity) ? ClaimTrustLevel.CONTAINER : ClaimTrustLevel.BUILD);
    }

    /** Remembers which dispenser shot the projectile, for the potion rules. */
    public static void rememberDispensedProjectile(@NotNull class_1676 projectile, @NotNull class_3218 level,
            @NotNull class_2338 dispenserPos) {
        FabricWorldProtection protection = active;
        if (protection != null) {
            FabricPotionSources.remember(projectile,
                    new FabricPotionSources.Origin(protection.claims.worldKey(level), point(dispenserPos)));
        }
    }

    /** Whether the player's bad omen may start a raid centred here. */
    public static boolean mayTriggerRaid(@NotNull class_3222 player, @NotNull class_2338 raidCenter) {
        return mayAct(levelOf(player), raidCenter, player, ClaimTrustLevel.BUILD);
    }

    /** Whether a portal may take up the blocks: in a claim only for an actor with build trust. */
    public static boolean mayCreatePortal(@NotNull class_3218 level, @NotNull List<class_2338> blocks,
            @Nullable class_1297 actor) {
        return blocks.stream().allMatch(block -> mayAct(level, block, actor, ClaimTrustLevel.BUILD));
    }

    /** Marks a player who respawned after dying: other players cannot hurt them until they move. */
    public static void markFreshSpawn(@NotNull class_3222 player) {
        FabricWorldProtection protection = active;
        if (protection != null) {
            protection.freshSpawns.mark(player.method_5667());
        }
    }

    /** Whether the player is still fresh from respawning: they stand where their first tick found them. */
    public static boolean freshImmune(@NotNull class_3222 player) {
        FabricWorldProtection protection = active;
        return protection != null && protection.freshSpawns.immune(player.method_5667(), point(player.method_24515()));
    }

    /** Whether the entity may end a chorus-fruit teleport where it is; a refused player is taken back. */
    public static boolean mayChorusLand(@NotNull class_1309 entity, double fromX, double fromY, double fromZ) {
        if (!(entity instanceof class_3222 player)
                || mayAct(levelOf(player), player.method_24515(), player, ClaimTrustLevel.CONTAINER)) {
            return true;
        }
        player.method_5859(fromX, fromY, fromZ);
        return false;
    }

    /** Whether the pearl may take its thrower to where it is. */
    public static boolean mayPearlLand(@NotNull class_1676 pearl, @NotNull class_239 hit) {
        class_1297 thrower = pearl.method_24921();
        return !(thrower instanceof class_1657)
                || mayAct(levelOf(pearl), pearl.method_24515(), thrower, ClaimTrustLevel.CONTAINER);
    }

    /** The installed protection if it covers the level: a server level of a world with claims. */
    static @Nullable FabricWorldProtection in(@Nullable Object level) {
        FabricWorldProtection protection = active;
        return protection != null && level instanceof class_3218 server
                && protection.settings.world().appliesTo(protection.claims.worldKey(server)) ? protection : null;
    }

    @Nullable ClaimSnapshot claimAt(@NotNull class_1937 level, @NotNull class_2338 pos) {
        return claims.findClaimAt(level, pos);
    }

    /** Whether the actor may act at the position: outside claims, or as a player with the trust. */
    private static boolean mayAct(@Nullable class_1937 level, class_2338 pos, @Nullable class_1297 actor,
            ClaimTrustLevel trust) {
        FabricWorldProtection protection = in(level);
        ClaimSnapshot claim = protection == null ? null : protection.claimAt(level, pos);
        return claim == null || actor instanceof class_3222 player && protection.claims.allows(claim, player, trust);
    }

    /** Whether something at one position may affect another: outside claims, or in its own claim. */
    private static boolean reaches(@Nullable class_1937 level, class_2338 from, class_2338 to) {
        FabricWorldProtection protection = in(level);
        ClaimSnapshot claim = protection == null ? null : protection.claimAt(level, to);
        return claim == null || claim.equals(protection.claimAt(level, from));
    }

    /** Whether something may cross between the positions; a refused crossing is reported to the owners of both sides. */
    private boolean crosses(class_3218 level, class_2338 from, class_2338 to, BoundaryViolationAlerts.Kind kind,
            int radius) {
        return BoundaryCrossing.allowed(claimAt(level, from), from, claimAt(level, to), to,
                (claim, at, direction) -> alerts.record(level, claim, at, kind, direction, radius));
    }

    private @Nullable BiPredicate<ClaimSnapshot, ClaimTrustLevel> trust(@Nullable class_1297 actor) {
        return actor instanceof class_3222 player ? (claim, level) -> claims.allows(claim, player, level) : null;
    }

    /** Players and monsters are not guarded; other creatures are, and so are frames, armor stands, crystals and vehicles. */
    private static boolean guarded(class_1297 entity) {
        return entity instanceof class_1309 ? !(entity instanceof class_1657 || entity instanceof class_1569)
                : entity instanceof class_9691 || entity instanceof class_1511 || entity instanceof class_8836;
    }

    /** A player's item use, as opposed to portal travel, a death or a mob. */
    private static boolean itemUse(FabricMutationContext.Context context) {
        return context.actor() != null && !context.portal() && !context.death();
    }

    /** The block entity holding the container; a double chest counts as its first half. */
    private static @Nullable class_2586 blockOf(class_1263 container) {
        if (container instanceof class_1258) {
            container = ((CompoundContainerAccessor) container).griefPrevention$first();
        }
        return container instanceof class_2586 block ? block : null;
    }

    private static class_1937 levelOf(class_1297 entity) {
        return ((EntityAccessor) entity).griefPrevention$getLevel();
    }

    private static BlockPoint point(class_2338 pos) {
        return new BlockPoint(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }
}
