/*
 * Immutable holder for claim-block economy settings. upstreamDefaults gives the feature turned
 * off, a maximum bonus of 0, a purchase cost of 1.0 and a sell value of 0.5. The getters only
 * return stored values and compute nothing.
 */
package com.belrovo.claims;

import org.jetbrains.annotations.NotNull;

public final class EconomySettings {
    public static final boolean DEFAULT_CLAIM_BLOCKS_ENABLED = false;
    public static final int DEFAULT_CLAIM_BLOCKS_MAX_BONUS = 0;
    public static final double DEFAULT_CLAIM_BLOCKS_PURCHASE_COST = 1.0D;
    public static final double DEFAULT_CLAIM_BLOCKS_SELL_VALUE = 0.5D;

    private final boolean claimBlocksEnabled;
    private final int claimBlocksMaxBonus;
    private final double claimBlocksPurchaseCost;
    private final double claimBlocksSellValue;

    /**
     * Values are stored exactly as passed, with no range checks, so negative costs or bonuses are
     * kept unchanged.
     */
    public EconomySettings(boolean claimBlocksEnabled,
                           int claimBlocksMaxBonus,
                           double claimBlocksPurchaseCost,
                           double claimBlocksSellValue) {
        this.claimBlocksEnabled = claimBlocksEnabled;
        this.claimBlocksMaxBonus = claimBlocksMaxBonus;
        this.claimBlocksPurchaseCost = claimBlocksPurchaseCost;
        this.claimBlocksSellValue = claimBlocksSellValue;
    }

    public static @NotNull EconomySettings upstreamDefaults() {
        return new EconomySettings(DEFAULT_CLAIM_BLOCKS_ENABLED,
                DEFAULT_CLAIM_BLOCKS_MAX_BONUS,
                DEFAULT_CLAIM_BLOCKS_PURCHASE_COST,
                DEFAULT_CLAIM_BLOCKS_SELL_VALUE);
    }

    public boolean claimBlocksEnabled() {
        return claimBlocksEnabled;
    }

    public int claimBlocksMaxBonus() {
        return claimBlocksMaxBonus;
    }

    public double claimBlocksPurchaseCost() {
        return claimBlocksPurchaseCost;
    }

    public double claimBlocksSellValue() {
        return claimBlocksSellValue;
    }
}
