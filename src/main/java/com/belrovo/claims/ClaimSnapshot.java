package com.belrovo.claims;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An immutable view of one claim, handed between subsystems instead of the stored claim.
 *
 * @param id the claim id, or {@code null} for a claim that was never stored
 * @param ownerId the owner, or {@code null} for a claim without one, such as an admin claim
 * @param parentId the parent claim's id for a subdivision, {@code null} for a top-level claim
 * @param worldKey the dimension id, such as {@code minecraft:overworld}
 * @param threeDimensional whether minY and maxY bound the claim; otherwise it is a whole column
 */
public record ClaimSnapshot(
        @Nullable Long id,
        @Nullable UUID ownerId,
        @Nullable Long parentId,
        @NotNull String worldKey,
        @NotNull ClaimBounds bounds,
        boolean adminClaim,
        boolean subdivision,
        boolean threeDimensional) {
}
