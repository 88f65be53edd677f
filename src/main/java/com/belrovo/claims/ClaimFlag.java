package com.belrovo.claims;

/**
 * Per-claim switches an owner can set; an unset flag keeps its default.
 */
public enum ClaimFlag {
    /** Alerts to the owner about denied boundary crossings. */
    ALERTS
}
