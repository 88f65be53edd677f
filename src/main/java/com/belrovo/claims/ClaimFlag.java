package com.belrovo.claims;

/**
 * Per-claim switches, read from the stored claims and written back with them; an unset flag keeps
 * its default.
 */
public enum ClaimFlag {
    /** Alerts to the owner about denied boundary crossings. */
    ALERTS
}
