package com.belrovo.fabric;

import com.belrovo.claims.ClaimRepository;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.claims.ClaimTrustLevel;
import com.belrovo.protection.BlockPoint;
import com.belrovo.protection.WorldProtectionSettings;

import java.util.function.BiPredicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Claim rules for placing cobwebs and for effects applied to creatures inside claims. They read
 * only the core's claims, so the NeoForge tree uses them too.
 */
public final class FabricWeavingProtection {

    private final ClaimRepository claims;
    private final WorldProtectionSettings settings;

    public FabricWeavingProtection(@NotNull ClaimRepository claims, @NotNull WorldProtectionSettings settings) {
        this.claims = claims;
        this.settings = settings;
    }

    /**
     * Whether the cobweb block may be placed at {@code destination}. {@code playerTrust}
     * is {@code null} when the weaver is not a player; such a weaver may place outside claims
     * only.
     */
    public boolean mayPlaceWeb(@NotNull String world, @NotNull BlockPoint destination,
                        @Nullable BiPredicate<ClaimSnapshot, ClaimTrustLevel> playerTrust,
                        boolean ignoresClaims) {
        // Worlds these settings do not cover are not restricted.
        if (!settings.appliesTo(world)) {
            return true;
        }
        final ClaimSnapshot claim = claimAt(world, destination);
        if (claim == null) {
            // Outside claims, non-player weavers are always allowed. Players are allowed when they
            // ignore claims or creative rules do not apply in the world.
            return playerTrust == null || ignoresClaims || !settings.creativeRulesApply(world);
        }
        // Inside a claim, only a player with BUILD trust may place. ignoresClaims is not consulted
        // here.
        return playerTrust != null && playerTrust.test(claim, ClaimTrustLevel.BUILD);
    }

    /**
     * Whether an effect may apply to the creature at {@code destination}. A player needs
     * {@code playerTrust} at CONTAINER; without a player, only a dispenser inside the same
     * claim is allowed: one in {@code dispenserWorld} at {@code dispenser}.
     */
    public boolean mayApplyToCreature(@NotNull String world, @NotNull BlockPoint destination,
                               @Nullable BiPredicate<ClaimSnapshot, ClaimTrustLevel> playerTrust,
                               @Nullable String dispenserWorld, @Nullable BlockPoint dispenser) {
        if (!settings.appliesTo(world)) {
            return true;
        }
        final ClaimSnapshot claim = claimAt(world, destination);
        if (claim == null) {
            return true;
        }
        if (playerTrust != null) {
            return playerTrust.test(claim, ClaimTrustLevel.CONTAINER);
        }
        // Without a player, only a dispenser inside the same claim may affect it.
        if (dispenser != null && world.equals(dispenserWorld)) {
            final ClaimSnapshot source = claimAt(world, dispenser);
            // A claim without an id never matches, so it refuses every dispenser.
            return source != null && claim.id() != null && claim.id().equals(source.id());
        }
        return false;
    }

    @Nullable
    private ClaimSnapshot claimAt(String world, BlockPoint point) {
        return claims.findClaimAt(world, point.x(), point.y(), point.z(), false, false).orElse(null);
    }
}
