package com.belrovo.claims;

import java.io.IOException;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A claim store whose changes made for a player are told to the loader's listeners, with that
 * player as the actor; the loader's store says how its events are fired.
 *
 * @param <P> the loader's player type
 */
public abstract class EventedClaimStore<P> extends ClaimStore {
    protected EventedClaimStore(@NotNull ClaimBlockLedger ledger) {
        super(ledger);
    }

    protected abstract void created(@NotNull ClaimSnapshot claim, @Nullable P actor);

    protected abstract void modified(@NotNull ClaimSnapshot previous, @NotNull ClaimSnapshot updated, @Nullable P actor);

    protected abstract void transferred(@NotNull ClaimSnapshot claim, @NotNull UUID newOwner, @Nullable P actor);

    protected abstract void deleted(@NotNull ClaimSnapshot claim, @Nullable P actor);

    /** Whether the player holds the permission node. */
    protected abstract boolean hasPermission(@NotNull P player, @NotNull String node);

    /**
     * Whether the player may change the claim with the tool or by command: while ignoring claims,
     * with edit trust, or for an admin claim with the admin-claims permission.
     */
    public boolean mayEdit(@NotNull ClaimSnapshot claim, @NotNull UUID id, @NotNull P player) {
        return isIgnoringClaims(id) || allows(claim, id, ClaimTrustLevel.EDIT)
                || claim.adminClaim() && hasPermission(player, ClaimTrustCommandPermissions.ADMIN_CLAIMS);
    }

    /** Creates a claim for the actor and, when it is made, tells the listeners. */
    public @NotNull UpdateClaimResult createClaim(@NotNull String world, @NotNull ClaimBounds bounds,
            @Nullable UUID owner, @Nullable Long parentId, boolean threeDimensional, @Nullable P actor)
            throws IOException {
        UpdateClaimResult result = createClaim(world, bounds, owner, parentId, threeDimensional);
        if (result.updatedClaim() != null) {
            created(result.updatedClaim(), actor);
        }
        return result;
    }

    /** Resizes the claim for the actor and, when it changes, tells the listeners. */
    public @NotNull UpdateClaimResult updateClaimBounds(long claimId, @NotNull ClaimBounds bounds, @Nullable P actor)
            throws IOException {
        ClaimSnapshot previous = claimById(claimId);
        UpdateClaimResult result = updateClaimBounds(claimId, bounds);
        if (previous != null && result.updatedClaim() != null) {
            modified(previous, result.updatedClaim(), actor);
        }
        return result;
    }

    /** Gives the claim to a new owner for the actor and, when there was such a claim, tells the listeners. */
    public @Nullable ClaimSnapshot transferClaim(long claimId, @NotNull UUID newOwner, @Nullable P actor)
            throws IOException {
        ClaimSnapshot transferred = transferClaim(claimId, newOwner);
        if (transferred != null) {
            transferred(transferred, newOwner, actor);
        }
        return transferred;
    }

    /**
     * Deletes the claim, with its subdivisions, as the given owner: with an owner, only that owner's
     * claim is deleted. Returns the deleted claim, or null when nothing was deleted.
     */
    public @Nullable ClaimSnapshot deleteClaimAs(long claimId, @Nullable UUID asOwner, @Nullable P actor)
            throws IOException {
        ClaimSnapshot claim = claimById(claimId);
        if (claim == null || asOwner != null && !asOwner.equals(effectiveOwnerId(claim))) {
            return null;
        }
        ClaimSnapshot deleted = deleteClaim(claimId);
        if (deleted != null) {
            deleted(deleted, actor);
        }
        return deleted;
    }
}
