package com.belrovo.claims;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Trust data of a claim; for now only the identifier rule that access subjects share.
 */
public final class ClaimTrustSnapshot {

    private ClaimTrustSnapshot() {
    }

    /**
     * Normalizes an access identifier so that spellings differing only in case or surrounding
     * blanks match; an empty result means the identifier is to be dropped.
     */
    public static @NotNull String normalizeIdentifier(@NotNull String identifier) {
        return identifier.trim().toLowerCase(Locale.ROOT);
    }
}
