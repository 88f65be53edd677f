/*
 * Immutable value pairing a player's UUID with a set of extra access identifiers. Both factories
 * go through one constructor that normalizes the identifiers with
 * ClaimTrustSnapshot.normalizeIdentifier. As a result, two subjects built from differently written
 * identifiers that normalize alike compare equal and hash alike.
 */
package com.belrovo.claims;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public final class ClaimAccessSubject {
    private final @NotNull UUID playerId;
    private final @NotNull Set<String> identifiers;

    private ClaimAccessSubject(@NotNull UUID playerId, @NotNull Collection<String> identifiers) {
        this.playerId = playerId;
        // LinkedHashSet keeps first-seen order for toString and merges identifiers that normalize
        // to the same value; any that normalize to empty are skipped.
        Set<String> normalized = new LinkedHashSet<>();
        for (String identifier : identifiers) {
            String value = ClaimTrustSnapshot.normalizeIdentifier(identifier);
            if (!value.isEmpty()) {
                normalized.add(value);
            }
        }
        // Wrapped read-only so identifiers() can return the field itself without letting callers
        // change a subject after construction.
        this.identifiers = Collections.unmodifiableSet(normalized);
    }

    public static @NotNull ClaimAccessSubject of(@NotNull UUID playerId) {
        return new ClaimAccessSubject(playerId, Collections.emptySet());
    }

    public static @NotNull ClaimAccessSubject of(@NotNull UUID playerId, @NotNull Collection<String> identifiers) {
        return new ClaimAccessSubject(playerId, identifiers);
    }

    public @NotNull UUID playerId() {
        return playerId;
    }

    public @NotNull Set<String> identifiers() {
        return identifiers;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ClaimAccessSubject)) {
            return false;
        }
        ClaimAccessSubject that = (ClaimAccessSubject) other;
        return playerId.equals(that.playerId) && identifiers.equals(that.identifiers);
    }

    @Override
    public int hashCode() {
        return Objects.hash(playerId, identifiers);
    }

    @Override
    public String toString() {
        return "ClaimAccessSubject[playerId=" + playerId + ", identifiers=" + identifiers + "]";
    }
}
