/*
 * Read-only queries over stored claims that return ClaimSnapshot values: all claims, one owner's
 * claims, one claim by id, the claim at a point, and candidates for a world and bounds.
 */
package com.belrovo.claims;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public interface ClaimRepository {
    @NotNull Collection<ClaimSnapshot> getClaims();

    @NotNull Collection<ClaimSnapshot> getClaims(@NotNull UUID owner);

    @NotNull Optional<ClaimSnapshot> getClaim(long claimId);

    @NotNull Optional<ClaimSnapshot> findClaimAt(@NotNull String world, int x, int y, int z,
            boolean ignoreHeight, boolean excludeSubdivisions);

    @NotNull Collection<ClaimSnapshot> candidates(@NotNull String world, @NotNull ClaimBounds bounds);
}
