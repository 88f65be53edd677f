package com.belrovo.claims;

/**
 * Trust a player can hold in a claim, from least to most: each level also grants the ones
 * declared before it.
 */
public enum ClaimTrustLevel {
    /** Open containers, use doors and switches, and affect the claim's creatures. */
    CONTAINER,
    /** Place and break blocks. */
    BUILD,
    /** Change the claim itself, such as its bounds. */
    EDIT
}
