package com.belrovo.fabric;

import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.claims.ClaimTrustLevel;
import com.belrovo.messages.MessageKey;
import com.belrovo.protection.BlockUseKind;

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
final class FabricPlayerProtection
{
    private final FabricClaimRepository claims;
    private final FabricSettings settings;
    private final FabricDenialFeedback feedback;

    FabricPlayerProtection(final @NotNull FabricClaimRepository claims, final @NotNull FabricSettings settings,
        final @NotNull FabricDenialFeedback feedback)
    {
        this.claims = claims;
        this.settings = settings;
        this.feedback = feedback;
    }

    /** Registers the listeners; each call adds them again, so it runs once. */
    void register()
    {
        final ModPlatform platform = ModPlatform.current();
        platform.onBlockBreakBefore((level, player, pos, state, blockEntity) ->
            !refuses(player, level, pos, ClaimTrustLevel.BUILD, MessageKey.NO_BUILD_PERMISSION));
        platform.onUseBlock(this::useBlock);
        platform.onUseEntity((player, level, hand, entity, hit) -> outcome(claimed(entity)
            && refuses(player, level, entity.method_24515(), ClaimTrustLevel.CONTAINER, MessageKey.NO_ACCESS_PERMISSION)));
    }

    private @NotNull class_1269 useBlock(final @NotNull class_1657 player, final @NotNull class_1937 level,
        final @NotNull class_1268 hand, final @NotNull class_3965 hit)
    {
        final class_1799 held = player.method_5998(hand);
        final BlockUseKind kind = kind(level.method_8320(hit.method_17777()).method_26204(), held);
        if (kind == BlockUseKind.UNPROTECTED)
        {
            return class_1269.field_5811;
        }
        if (kind != BlockUseKind.BUILD)
        {
            return outcome(refuses(player, level, hit.method_17777(), ClaimTrustLevel.CONTAINER,
                kind == BlockUseKind.CONTAINER ? MessageKey.NO_CONTAINER_PERMISSION : MessageKey.NO_ACCESS_PERMISSION));
        }
        // The block goes beside the clicked one, unless that one is replaced: trust is needed where it lands.
        if (!refuses(player, level, new class_1750(player, hand, held, hit).method_8037(), ClaimTrustLevel.BUILD,
            MessageKey.NO_BUILD_PERMISSION))
        {
            return class_1269.field_5811;
        }
        // Only a server player is refused, so the level is the server's.
        FabricBlockPlaceClimbProtection.deniedPlacement(player, (class_3218) level, hand, hit);
        return class_1269.field_5814;
    }

    /**
     * Whether the player lacks the trust in the claim at the position; a refused player is told whose
     * claim it is.
     */
    private boolean refuses(final @NotNull class_1657 actor, final @NotNull class_1937 level,
        final @NotNull class_2338 pos, final @NotNull ClaimTrustLevel trust, final @NotNull MessageKey refusal)
    {
        if (!(actor instanceof class_3222 player) || !settings.world().appliesTo(claims.worldKey(level)))
        {
            return false;
        }
        final ClaimSnapshot claim = claims.findClaimAt(level, pos);
        if (claim == null || claims.allows(claim, player, trust))
        {
            return false;
        }
        final UUID owner = claims.effectiveOwnerId(claim);
        feedback.sendRateLimitedError(player, refusal,
            owner == null ? "an administrator" : FabricPlayerLookup.name(level.method_8503(), owner));
        return true;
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
