/*
 * Checks ClaimExpirationPolicy's decisions against the upstream default settings and against one
 * custom settings object. A helper fixes the policy's fourth argument at 100 and the clock at NOW,
 * so each assertion varies only the online state, last-seen time, bonus blocks, claim count and
 * area. The tests cover the reasons a player is kept before any absence counts, the day limits
 * that choose between the new-player and all-claims outcomes, and the unused-claim rule.
 */
package com.belrovo.claims;

import static com.belrovo.claims.ClaimExpirationPolicy.MILLIS_PER_DAY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.belrovo.claims.ClaimExpirationPolicy.Outcome;
import com.belrovo.claims.ClaimExpirationPolicy.Reason;

import org.junit.jupiter.api.Test;

class ClaimExpirationPolicyTest {
    private static final ClaimExpirationSettings DEFAULTS = ClaimExpirationSettings.upstreamDefaults();
    /**
     * Day 1000 since the epoch, so last-seen times a year back still stay positive.
     */
    private static final long NOW = 1_000 * MILLIS_PER_DAY;

    private static ClaimExpirationPolicy.Decision decide(boolean online, Long lastSeen, int bonus, int claims, int area) {
        return ClaimExpirationPolicy.decide(DEFAULTS, online, lastSeen, 100, bonus, claims, area, NOW);
    }

    @Test
    void keepsOnlineNeverSeenAndExemptOwnersBeforeCountingDays() {
        // A year away passes any day limit, so each of these reasons can only come from a check
        // made before days are counted.
        long longAgo = NOW - 365 * MILLIS_PER_DAY;
        assertEquals(Reason.ONLINE, decide(true, longAgo, 0, 1, 81).reason());
        assertEquals(Reason.NEVER_SEEN, decide(false, null, 0, 1, 81).reason());
        assertEquals(Reason.CLAIM_BLOCKS_EXEMPTION, decide(false, longAgo, 5_000, 1, 81).reason());
        assertEquals(Reason.NO_CLAIMS, decide(false, longAgo, 0, 0, 81).reason());
    }

    @Test
    void smallSingleClaimUsesChestDaysAndLargerUseDaysInactive() {
        // A player gone exactly seven days is kept: only longer absences expire.
        assertEquals(Reason.NOT_AWAY_LONG_ENOUGH, decide(false, NOW - 7 * MILLIS_PER_DAY, 0, 1, 81).reason());
        // One millisecond more than seven days tips a single claim of area 81 into the new-player
        // outcome.
        assertEquals(Outcome.EXPIRE_NEW_PLAYER_CLAIM, decide(false, NOW - 7 * MILLIS_PER_DAY - 1, 0, 1, 81).outcome());
        // Area 82 falls outside the seven-day rule, so after 30 days the single claim is still
        // kept.
        assertEquals(Reason.NOT_AWAY_LONG_ENOUGH, decide(false, NOW - 30 * MILLIS_PER_DAY, 0, 1, 82).reason());
        // Two claims fall under the longer limit, and 61 days away expires all of them.
        assertEquals(Outcome.EXPIRE_ALL_CLAIMS, decide(false, NOW - 61 * MILLIS_PER_DAY, 0, 2, 81).outcome());
        // The expiry time adds 60 days for two claims; with no claims there is nothing to expire,
        // so the result is null.
        assertEquals(NOW + 60 * MILLIS_PER_DAY, ClaimExpirationPolicy.expiresAtMillis(DEFAULTS, NOW, 2, 81));
        assertNull(ClaimExpirationPolicy.expiresAtMillis(DEFAULTS, NOW, 0, 81));
    }

    @Test
    void unusedClaimsExpireOnlyWhenSmallUninvestedAndInACreativeWorld() {
        ClaimExpirationSettings settings = new ClaimExpirationSettings(7, 60, 10_000, 5_000, 4, 60, false, 14);
        long away = NOW - 15 * MILLIS_PER_DAY;
        // This is the base case, and it expires. Each assertion below changes one argument from
        // it: the first flag to false, the second flag to true, the first 25 to 26, 399 to 400,
        // and 399 to null. None of these cases expires the claim.
        assertEquals(Outcome.EXPIRE_UNUSED_CLAIM,
                ClaimExpirationPolicy.decideUnusedClaim(settings, false, away, true, false, 25, 25, 399L, NOW).outcome());
        assertEquals(Reason.EXPIRATION_DISABLED,
                ClaimExpirationPolicy.decideUnusedClaim(settings, false, away, false, false, 25, 25, 0L, NOW).reason());
        assertEquals(Reason.EXPIRATION_DISABLED,
                ClaimExpirationPolicy.decideUnusedClaim(settings, false, away, true, true, 25, 25, 0L, NOW).reason());
        assertEquals(Outcome.KEEP,
                ClaimExpirationPolicy.decideUnusedClaim(settings, false, away, true, false, 26, 25, 0L, NOW).outcome());
        assertEquals(Outcome.KEEP,
                ClaimExpirationPolicy.decideUnusedClaim(settings, false, away, true, false, 25, 25, 400L, NOW).outcome());
        assertEquals(Outcome.KEEP,
                ClaimExpirationPolicy.decideUnusedClaim(settings, false, away, true, false, 25, 25, null, NOW).outcome());
    }
}
