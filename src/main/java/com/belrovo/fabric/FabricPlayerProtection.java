package com.belrovo.fabric;

import com.belrovo.claims.ClaimTrustLevel;
import com.belrovo.messages.MessageKey;
import com.belrovo.protection.BlockPoint;
import com.belrovo.protection.BlockUseKind;
import com.belrovo.protection.PlayerProtection;

import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1429;
import net.minecraft.class_1530;
import net.minecraft.class_1531;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2244;
import net.minecraft.class_2248;
import net.minecraft.class_2260;
import net.minecraft.class_2269;
import net.minecraft.class_2281;
import net.minecraft.class_2315;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2363;
import net.minecraft.class_2377;
import net.minecraft.class_2387;
import net.minecraft.class_2401;
import net.minecraft.class_2480;
import net.minecraft.class_2533;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3708;
import net.minecraft.class_3715;
import net.minecraft.class_3965;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps players to the trust they hold in the claim where they act: placing and breaking blocks need
 * build trust; opening containers, using doors, switches, beds and lecterns, and using the claim's
 * creatures, item frames and armor stands need container trust. Hurting those entities is judged by
 * {@link FabricWorldProtection#mayDamage}.
 */
final class FabricPlayerProtection extends PlayerProtection<class_3222, class_1937>
{
    private final FabricClaimRepository claims;
    private final FabricDenialFeedback feedback;

    FabricPlayerProtection(final @NotNull FabricClaimRepository claims, final @NotNull FabricSettings settings,
        final @NotNull FabricDenialFeedback feedback)
    {
        super(claims, settings);
        this.claims = claims;
        this.feedback = feedback;
    }

    /** Registers the listeners; each call adds them again, so it runs once. */
    void register()
    {
        final ModPlatform platform = ModPlatform.current();
        platform.onBlockBreakBefore((level, player, pos, state, blockEntity) -> !(player instanceof class_3222 actor)
            || !refuses(actor, level, point(pos), ClaimTrustLevel.BUILD, MessageKey.NO_BUILD_PERMISSION));
        platform.onUseBlock(this::useBlock);
        platform.onUseEntity((player, level, hand, entity, hit) -> outcome(player instanceof class_3222 actor
            && claimed(entity) && refuses(actor, level, point(entity.method_24515()), ClaimTrustLevel.CONTAINER,
            MessageKey.NO_ACCESS_PERMISSION)));
    }

    private @NotNull class_1269 useBlock(final @NotNull class_1657 actor, final @NotNull class_1937 level,
        final @NotNull class_1268 hand, final @NotNull class_3965 hit)
    {
        final class_1799 held = actor.method_5998(hand);
        final BlockUseKind kind = actor.method_5715() && held.method_7909() instanceof class_1747 ? BlockUseKind.BUILD
            : kind(level.method_8320(hit.method_17777()).method_26204(), held);
        if (!(actor instanceof class_3222 player) || kind == BlockUseKind.UNPROTECTED)
        {
            return class_1269.field_5811;
        }
        if (kind != BlockUseKind.BUILD)
        {
            return outcome(refusesUse(player, level, point(hit.method_17777()), kind));
        }
        // The block goes beside the clicked one, unless that one is replaced: trust is needed where it lands.
        if (!refuses(player, level, point(new class_1750(player, hand, held, hit).method_8037()), ClaimTrustLevel.BUILD,
            MessageKey.NO_BUILD_PERMISSION))
        {
            return class_1269.field_5811;
        }
        // Only a server player is refused, so the level is the server's.
        FabricBlockPlaceClimbProtection.deniedPlacement(player, (class_3218) level, hand, hit);
        return class_1269.field_5814;
    }

    @Override
    protected @NotNull UUID id(final @NotNull class_3222 player)
    {
        return player.method_5667();
    }

    @Override
    protected @NotNull String worldKey(final @NotNull class_1937 level)
    {
        return claims.worldKey(level);
    }

    @Override
    protected @NotNull String name(final @NotNull class_1937 level, final @NotNull UUID id)
    {
        return FabricPlayerLookup.name(level.method_8503(), id);
    }

    @Override
    protected void refuse(final @NotNull class_3222 player, final @NotNull MessageKey refusal, final @NotNull String owner)
    {
        feedback.sendRateLimitedError(player, refusal, owner);
    }

    private static @NotNull BlockPoint point(final @NotNull class_2338 pos)
    {
        return new BlockPoint(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    /**
     * What using the block does, by its type; any other block used with a block item in hand takes a
     * placement. A jukebox is a container for the disc it holds; an ender chest is not: it opens its
     * user's own items.
     */
    private static @NotNull BlockUseKind kind(final @NotNull class_2248 block, final @NotNull class_1799 held)
    {
        return block instanceof class_2281 || block instanceof class_3708 || block instanceof class_2363
            || block instanceof class_2377 || block instanceof class_2315 || block instanceof class_2260
            || block instanceof class_2480 || block instanceof class_2387 ? BlockUseKind.CONTAINER
            : block instanceof class_2323 ? BlockUseKind.DOOR
            : block instanceof class_2533 ? BlockUseKind.TRAPDOOR
            : block instanceof class_2349 ? BlockUseKind.FENCE_GATE
            : block instanceof class_2244 ? BlockUseKind.BED
            : block instanceof class_2269 || block instanceof class_2401 ? BlockUseKind.SWITCH
            : block instanceof class_3715 ? BlockUseKind.LECTERN
            : held.method_7909() instanceof class_1747 ? BlockUseKind.BUILD : BlockUseKind.UNPROTECTED;
    }

    /** The claim's creatures and what holds or shows items; monsters and players are not the claim's. */
    private static boolean claimed(final @NotNull class_1297 entity)
    {
        return entity instanceof class_1429 || entity instanceof class_1530 || entity instanceof class_1531;
    }

    private static @NotNull class_1269 outcome(final boolean refused)
    {
        return refused ? class_1269.field_5814 : class_1269.field_5811;
    }
}
