/*
 * Immutable bundle of expiry settings read by ClaimExpirationPolicy. The full constructor stores
 * each value as given except the check rate, which it clamps. The shorter constructors and
 * upstreamDefaults fill the fields they lack from the DEFAULT_ constants. The derived values
 * enabled and newPlayerClaimArea are worked out on each call rather than stored.
 */
package com.belrovo.claims;

import org.jetbrains.annotations.NotNull;

public final class ClaimExpirationSettings {
    /**
     * Values used by upstreamDefaults; the two shorter constructors draw only on the
     * nature-restoration and unused-claim-days defaults.
     */
    public static final int DEFAULT_CHEST_CLAIM_DAYS = 7;
    public static final int DEFAULT_DAYS_INACTIVE = 60;
    public static final int DEFAULT_EXCEPT_TOTAL_CLAIM_BLOCKS = 10_000;
    public static final int DEFAULT_EXCEPT_BONUS_CLAIM_BLOCKS = 5_000;
    public static final int DEFAULT_NEW_PLAYER_CLAIM_RADIUS = 4;
    public static final int DEFAULT_CHECK_RATE_SECONDS = 60;
    public static final boolean DEFAULT_AUTOMATIC_NATURE_RESTORATION_SURVIVAL_WORLDS = false;
    /**
     * Zero leaves unused-claim expiry off, since decideUnusedClaim keeps every claim when this
     * value is zero or less.
     */
    public static final int DEFAULT_UNUSED_CLAIM_DAYS = 0;

    private final int chestClaimDays;
    private final int daysInactive;
    private final int exceptWhenOwnerHasTotalClaimBlocks;
    private final int exceptWhenOwnerHasBonusClaimBlocks;
    private final int automaticNewPlayerClaimsRadius;
    private final int checkRateSeconds;
    private final boolean automaticNatureRestorationSurvivalWorlds;
    private final int unusedClaimDays;

    public ClaimExpirationSettings(int chestClaimDays,
                                   int daysInactive,
                                   int exceptWhenOwnerHasTotalClaimBlocks,
                                   int exceptWhenOwnerHasBonusClaimBlocks,
                                   int automaticNewPlayerClaimsRadius,
                                   int checkRateSeconds,
                                   boolean automaticNatureRestorationSurvivalWorlds,
                                   int unusedClaimDays) {
        this.chestClaimDays = chestClaimDays;
        this.daysInactive = daysInactive;
        this.exceptWhenOwnerHasTotalClaimBlocks = exceptWhenOwnerHasTotalClaimBlocks;
        this.exceptWhenOwnerHasBonusClaimBlocks = exceptWhenOwnerHasBonusClaimBlocks;
        this.automaticNewPlayerClaimsRadius = automaticNewPlayerClaimsRadius;
        // Clamped to at least one second, so 0 or -5 becomes 1 and checkRateSeconds() never
        // returns zero or a negative value.
        this.checkRateSeconds = Math.max(1, checkRateSeconds);
        this.automaticNatureRestorationSurvivalWorlds = automaticNatureRestorationSurvivalWorlds;
        this.unusedClaimDays = unusedClaimDays;
    }

    /**
     * Defaults nature restoration to false and unused-claim days to 0, which leaves unused-claim
     * expiry off.
     */
    public ClaimExpirationSettings(int chestClaimDays,
                                   int daysInactive,
                                   int exceptWhenOwnerHasTotalClaimBlocks,
                                   int exceptWhenOwnerHasBonusClaimBlocks,
                                   int automaticNewPlayerClaimsRadius,
                                   int checkRateSeconds) {
        this(chestClaimDays,
                daysInactive,
                exceptWhenOwnerHasTotalClaimBlocks,
                exceptWhenOwnerHasBonusClaimBlocks,
                automaticNewPlayerClaimsRadius,
                checkRateSeconds,
                DEFAULT_AUTOMATIC_NATURE_RESTORATION_SURVIVAL_WORLDS,
                DEFAULT_UNUSED_CLAIM_DAYS);
    }

    /**
     * Same as the full constructor with unused-claim days fixed at 0.
     */
    public ClaimExpirationSettings(int chestClaimDays,
                                   int daysInactive,
                                   int exceptWhenOwnerHasTotalClaimBlocks,
                                   int exceptWhenOwnerHasBonusClaimBlocks,
                                   int automaticNewPlayerClaimsRadius,
                                   int checkRateSeconds,
                                   boolean automaticNatureRestorationSurvivalWorlds) {
        this(chestClaimDays,
                daysInactive,
                exceptWhenOwnerHasTotalClaimBlocks,
                exceptWhenOwnerHasBonusClaimBlocks,
                automaticNewPlayerClaimsRadius,
                checkRateSeconds,
                automaticNatureRestorationSurvivalWorlds,
                DEFAULT_UNUSED_CLAIM_DAYS);
    }

    /**
     * Uses every DEFAULT_ constant: 7 chest-claim days, 60 inactive days, exemptions at 10,000
     * total or 5,000 bonus blocks, radius 4, a 60-second check rate, and unused-claim expiry off.
     */
    public static @NotNull ClaimExpirationSettings upstreamDefaults() {
        return new ClaimExpirationSettings(DEFAULT_CHEST_CLAIM_DAYS,
                DEFAULT_DAYS_INACTIVE,
                DEFAULT_EXCEPT_TOTAL_CLAIM_BLOCKS,
                DEFAULT_EXCEPT_BONUS_CLAIM_BLOCKS,
                DEFAULT_NEW_PLAYER_CLAIM_RADIUS,
                DEFAULT_CHECK_RATE_SECONDS,
                DEFAULT_AUTOMATIC_NATURE_RESTORATION_SURVIVAL_WORLDS,
                DEFAULT_UNUSED_CLAIM_DAYS);
    }

    public int chestClaimDays() {
        return chestClaimDays;
    }

    public int daysInactive() {
        return daysInactive;
    }

    public int exceptWhenOwnerHasTotalClaimBlocks() {
        return exceptWhenOwnerHasTotalClaimBlocks;
    }

    public int exceptWhenOwnerHasBonusClaimBlocks() {
        return exceptWhenOwnerHasBonusClaimBlocks;
    }

    public int automaticNewPlayerClaimsRadius() {
        return automaticNewPlayerClaimsRadius;
    }

    public int checkRateSeconds() {
        return checkRateSeconds;
    }

    public boolean automaticNatureRestorationSurvivalWorlds() {
        return automaticNatureRestorationSurvivalWorlds;
    }

    public int unusedClaimDays() {
        return unusedClaimDays;
    }

    /**
     * True when at least one of the three day counts is positive; negative values count as off,
     * matching the greater-than-zero tests in ClaimExpirationPolicy.
     */
    public boolean enabled() {
        return chestClaimDays > 0 || daysInactive > 0 || unusedClaimDays > 0;
    }

    /**
     * Area of a square reaching the radius out from a centre block on each side: radius 4 gives
     * side 9 and area 81, radius 0 gives 1, and a negative radius gives 0. Doubling in long keeps
     * the side itself from overflowing int.
     */
    public long newPlayerClaimArea() {
        if (automaticNewPlayerClaimsRadius < 0) {
            return 0L;
        }

        long side = (automaticNewPlayerClaimsRadius * 2L) + 1L;
        return side * side;
    }
}
