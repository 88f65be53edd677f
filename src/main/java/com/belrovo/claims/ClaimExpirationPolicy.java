/*
 * Decides whether claims expire, without touching any claim itself: each check returns an Outcome
 * paired with a Reason. decide judges an owner's whole set of top-level claims, decideUnusedClaim
 * judges one claim in a creative world, and expiresAtMillis computes the deadline behind decide's
 * two timed rules. All three rely on the same day length in milliseconds, and friendlyDuration
 * turns spans into words for display.
 */
package com.belrovo.claims;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClaimExpirationPolicy {
    public static final long MILLIS_PER_DAY = 86_400_000L;
    public static final int UNUSED_CLAIM_MAX_WIDTH = 25;
    public static final int UNUSED_CLAIM_MAX_HEIGHT = 25;
    public static final long UNUSED_CLAIM_INVESTMENT_THRESHOLD = 400L;

    private ClaimExpirationPolicy() {}

    public enum Outcome {
        KEEP,
        EXPIRE_NEW_PLAYER_CLAIM,
        EXPIRE_ALL_CLAIMS,
        EXPIRE_UNUSED_CLAIM
    }

    public enum Reason {
        ONLINE,
        NEVER_SEEN,
        CLAIM_BLOCKS_EXEMPTION,
        NO_CLAIMS,
        NOT_AWAY_LONG_ENOUGH,
        EXPIRATION_DISABLED,
        EXPIRED
    }

    /**
     * Built only through keep and expired, so the reason names the check that ended the
     * evaluation; expires() is true for any outcome but KEEP.
     */
    public static final class Decision {
        private final @NotNull Outcome outcome;
        private final @NotNull Reason reason;

        private Decision(@NotNull Outcome outcome, @NotNull Reason reason) {
            this.outcome = outcome;
            this.reason = reason;
        }

        private static @NotNull Decision keep(@NotNull Reason reason) {
            return new Decision(Outcome.KEEP, reason);
        }

        public static @NotNull Decision expired(@NotNull Outcome outcome) {
            return new Decision(outcome, Reason.EXPIRED);
        }

        public @NotNull Outcome outcome() {
            return outcome;
        }

        public @NotNull Reason reason() {
            return reason;
        }

        public boolean expires() {
            return outcome != Outcome.KEEP;
        }
    }

    /**
     * Checks run in a fixed order and the first match wins: online, never seen, claim-block
     * exemption, no claims, the new-player rule, then the general inactivity rule. Under
     * upstreamDefaults (7 chest-claim days, radius 4 giving area 81), an offline owner with few
     * claim blocks, last seen 10 days ago, with one 81-block claim gets EXPIRE_NEW_PLAYER_CLAIM;
     * with a second claim the same owner falls to the 60-day rule and is kept.
     */
    public static @NotNull Decision decide(@NotNull ClaimExpirationSettings settings,
                                           boolean online,
                                           @Nullable Long lastSeenMillis,
                                           int accruedClaimBlocks,
                                           int bonusClaimBlocks,
                                           int topLevelClaimCount,
                                           int firstClaimArea,
                                           long nowMillis) {
        if (online) {
            return Decision.keep(Reason.ONLINE);
        }

        if (lastSeenMillis == null || lastSeenMillis <= 0L) {
            return Decision.keep(Reason.NEVER_SEEN);
        }

        // The sum is widened to long before adding, so two large int counts cannot wrap negative
        // and miss the total-blocks exemption.
        if (bonusClaimBlocks >= settings.exceptWhenOwnerHasBonusClaimBlocks()
                || (long) bonusClaimBlocks + accruedClaimBlocks >= settings.exceptWhenOwnerHasTotalClaimBlocks()) {
            return Decision.keep(Reason.CLAIM_BLOCKS_EXEMPTION);
        }

        if (topLevelClaimCount <= 0) {
            return Decision.keep(Reason.NO_CLAIMS);
        }

        // Only an owner whose single claim is no larger than the new-player claim area gets the
        // shorter chestClaimDays window; chestClaimDays of zero or less sends such owners to the
        // daysInactive rule instead.
        if (topLevelClaimCount == 1
                && firstClaimArea <= settings.newPlayerClaimArea()
                && settings.chestClaimDays() > 0) {
            return awayLongerThan(lastSeenMillis, settings.chestClaimDays(), nowMillis)
                    ? Decision.expired(Outcome.EXPIRE_NEW_PLAYER_CLAIM)
                    : Decision.keep(Reason.NOT_AWAY_LONG_ENOUGH);
        }

        if (settings.daysInactive() > 0) {
            return awayLongerThan(lastSeenMillis, settings.daysInactive(), nowMillis)
                    ? Decision.expired(Outcome.EXPIRE_ALL_CLAIMS)
                    : Decision.keep(Reason.NOT_AWAY_LONG_ENOUGH);
        }

        return Decision.keep(Reason.EXPIRATION_DISABLED);
    }

    /**
     * Unlike decide, the settings and world checks come before the last-seen check, so a disabled
     * feature, a non-creative world or an admin claim yields EXPIRATION_DISABLED even for a
     * never-seen owner.
     */
    public static @NotNull Decision decideUnusedClaim(@NotNull ClaimExpirationSettings settings,
                                                      boolean online,
                                                      @Nullable Long lastSeenMillis,
                                                      boolean creativeWorld,
                                                      boolean adminClaim,
                                                      int claimWidth,
                                                      int claimHeight,
                                                      @Nullable Long investmentScore,
                                                      long nowMillis) {
        if (online) {
            return Decision.keep(Reason.ONLINE);
        }

        if (settings.unusedClaimDays() <= 0 || !creativeWorld || adminClaim) {
            return Decision.keep(Reason.EXPIRATION_DISABLED);
        }

        if (lastSeenMillis == null || lastSeenMillis <= 0L) {
            return Decision.keep(Reason.NEVER_SEEN);
        }

        // Claims wider or taller than 25 blocks are kept, as is any claim whose investment score
        // is null or at least 400; only a small claim with a low score reaches the time check.
        if (claimWidth > UNUSED_CLAIM_MAX_WIDTH || claimHeight > UNUSED_CLAIM_MAX_HEIGHT) {
            return Decision.keep(Reason.NOT_AWAY_LONG_ENOUGH);
        }

        if (investmentScore == null || investmentScore >= UNUSED_CLAIM_INVESTMENT_THRESHOLD) {
            return Decision.keep(Reason.NOT_AWAY_LONG_ENOUGH);
        }

        return awayLongerThan(lastSeenMillis, settings.unusedClaimDays(), nowMillis)
                ? Decision.expired(Outcome.EXPIRE_UNUSED_CLAIM)
                : Decision.keep(Reason.NOT_AWAY_LONG_ENOUGH);
    }

    /**
     * Picks the same timed rule decide would, or returns null when neither applies; it skips
     * decide's online, last-seen and exemption checks, so a non-null result alone does not mean
     * the owner expires. Last seen at 1,000,000 ms with one small claim and 7 chest-claim days
     * gives 1,000,000 + 604,800,000 = 605,800,000.
     */
    public static @Nullable Long expiresAtMillis(@NotNull ClaimExpirationSettings settings,
                                                 long lastSeenMillis,
                                                 int topLevelClaimCount,
                                                 int firstClaimArea) {
        if (topLevelClaimCount == 1
                && firstClaimArea <= settings.newPlayerClaimArea()
                && settings.chestClaimDays() > 0) {
            // MILLIS_PER_DAY is a long, so the product is one too, as it must be: 60 days is
            // 5,184,000,000 ms, past int's limit of about 24.8 days.
            return lastSeenMillis + (settings.chestClaimDays() * MILLIS_PER_DAY);
        }

        if (topLevelClaimCount > 0 && settings.daysInactive() > 0) {
            return lastSeenMillis + (settings.daysInactive() * MILLIS_PER_DAY);
        }

        return null;
    }

    /**
     * A span of time in words, for the expiry reports. The result is truncated to two units at most.
     * For example, 90,061,000 ms is 25 h 1 min 1 s, which gives "1 day, 1 hour". Negative input gives
     * "0 seconds".
     */
    public static @NotNull String friendlyDuration(long durationMillis) {
        if (durationMillis < 0L) {
            return "0 seconds";
        }

        // Integer division drops any sub-second part, so 999 ms gives "0 seconds" and 59,999 ms
        // gives "59 seconds".
        long seconds = durationMillis / 1000L;
        if (seconds < 60L) {
            return plural(seconds, "second");
        }

        long minutes = seconds / 60L;
        if (minutes < 60L) {
            return plural(minutes, "minute");
        }

        long hours = minutes / 60L;
        // Minutes become the remainder only after hours is taken from the full count; hours below
        // follows the same order.
        minutes %= 60L;
        if (hours < 24L) {
            return minutes > 0L
                    ? plural(hours, "hour") + ", " + plural(minutes, "minute")
                    : plural(hours, "hour");
        }

        long days = hours / 24L;
        hours %= 24L;
        return hours > 0L
                ? plural(days, "day") + ", " + plural(hours, "hour")
                : plural(days, "day");
    }

    /**
     * Only an amount of exactly 1 is singular, so 0 and anything above 1 get the s suffix.
     */
    private static @NotNull String plural(long amount, @NotNull String unit) {
        return amount + " " + unit + (amount == 1L ? "" : "s");
    }

    /**
     * Strictly greater: an owner last seen exactly that many days ago is not yet away long enough.
     * The long MILLIS_PER_DAY keeps the product from overflowing int past about 24 days.
     */
    private static boolean awayLongerThan(long lastSeenMillis, int days, long nowMillis) {
        return nowMillis - (days * MILLIS_PER_DAY) > lastSeenMillis;
    }
}
