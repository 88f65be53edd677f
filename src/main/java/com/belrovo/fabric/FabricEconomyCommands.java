/*
 * Lets a player on a Fabric server trade economy money for claim blocks and back. Both commands
 * pass the same ordered gates: permission, player sender, exactly one argument, a positive integer
 * amount, the economy being enabled, and then a provider from FabricEconomy. Every path, denied or
 * not, returns true after sending its own reply. Buying checks the bonus cap and the balance
 * before it touches anything. Selling checks the remaining block count, removes bonus blocks
 * before accrued ones, and pays only after the removal succeeds. Both prices go through cost.
 */
package com.belrovo.fabric;

import com.belrovo.claims.EconomySettings;
import com.belrovo.messages.MessageKey;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Runs the {@code buyclaimblocks} and {@code sellclaimblocks} commands on the Fabric
 * platform: exchange a server economy balance for claim blocks and the reverse.
 *
 * <p>Trade constants come from {@link EconomySettings}; claim-block bookkeeping goes
 * through {@link FabricClaimBlockService}. When buying, money is withdrawn before the
 * blocks are granted and refunded if the grant fails.</p>
 */
final class FabricEconomyCommands {

    private final @NotNull FabricSettings settings;
    private final @NotNull FabricClaimBlockService blocks;
    /**
     * blocks.balance needs the current claim snapshots from this repository to report the
     * remaining count, here and in totalRemaining.
     */
    private final @NotNull FabricClaimRepository claims;
    private final @NotNull FabricEconomy economy;
    private final @NotNull Logger logger;

    FabricEconomyCommands(
            @NotNull FabricSettings settings,
            @NotNull FabricClaimBlockService blocks,
            @NotNull FabricClaimRepository claims,
            @NotNull FabricEconomy economy,
            @NotNull Logger logger) {
        this.settings = settings;
        this.blocks = blocks;
        this.claims = claims;
        this.economy = economy;
        this.logger = logger;
    }

    /**
     * Handles {@code /buyclaimblocks <amount>}.
     *
     * @return {@code true}; GriefPrevention handled the command even when it denied it
     */
    boolean buyClaimBlocks(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args) {
        // Every guard up to the provider lookup leaves money and blocks untouched, so an early
        // return never needs any rollback.
        if (!sender.checkPermission("griefprevention.buysellclaimblocks")) return true;
        class_3222 player = sender.requirePlayer();
        if (player == null) return true;
        if (args.length != 1) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_BUY_BLOCKS_USAGE);
            return true;
        }

        Integer amount = parsePositiveAmount(sender, args[0]);
        // A null amount means parsePositiveAmount has already sent the invalid-amount error.
        if (amount == null) return true;

        EconomySettings economySettings = settings.economy();
        if (!economySettings.claimBlocksEnabled()) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_DISABLED);
            return true;
        }
        // The provider is resolved on every invocation and is not cached in this class.
        FabricEconomyProvider provider = economy.provider(sender.server());
        if (provider == null) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_NO_VAULT);
            return true;
        }

        int bonusLimit = economySettings.claimBlocksMaxBonus();
        int currentBonus;
        try {
            currentBonus = blocks.entitlement(player.method_5667()).bonus();
        } catch (IOException e) {
            sender.sendText(FabricDenialFeedback.TextMode.ERROR, "Could not read claim-block data: " + e.getMessage());
            logger.warn("Failed to read claim-block entitlement for buyclaimblocks by {}", sender.name(), e);
            return true;
        }
        // A limit of zero or below turns the cap off. The sum is widened to long so it cannot
        // wrap: with a bonus of 2,000,000,000 plus 500,000,000, int addition would go negative and
        // pass the check.
        if (bonusLimit > 0 && (long) currentBonus + amount > bonusLimit) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.MAX_BONUS_REACHED,
                    String.valueOf(amount), String.valueOf(bonusLimit));
            return true;
        }

        // For example, 10 blocks at 2.5 each costs 25. A price of zero or below makes cost return
        // 0.
        long cost = cost(amount, economySettings.claimBlocksPurchaseCost());
        long balance = provider.balance(player);
        if (balance < cost) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_NOT_ENOUGH_MONEY,
                    provider.formatChat(cost), provider.formatChat(balance));
            return true;
        }

        // Withdraw the cost before granting the blocks; a failed grant refunds it.
        if (!provider.withdraw(player, cost)) {
            // The balance is read again because it may differ from the earlier read; the reply
            // reuses the not-enough-money message.
            balance = provider.balance(player);
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_NOT_ENOUGH_MONEY,
                    provider.formatChat(cost), provider.formatChat(balance));
            return true;
        }
        int newBonus;
        try {
            // The returned bonus total appears only in the log line. Either exception refunds
            // exactly the withdrawn cost before reporting.
            newBonus = blocks.adjustBonusClaimBlocks(player.method_5667(), amount);
        } catch (IOException | ArithmeticException e) {
            provider.deposit(player.method_5667(), cost);
            sender.sendText(FabricDenialFeedback.TextMode.ERROR, "Could not update claim blocks: " + e.getMessage());
            logger.warn("Failed to grant purchased claim blocks to {}; refunded {}", sender.name(), cost, e);
            return true;
        }

        // The total is read again after the change and becomes 0 if unreadable, so a successful
        // purchase can confirm a total of 0.
        int newTotal = totalRemaining(player);
        sender.send(FabricDenialFeedback.TextMode.SUCCESS, MessageKey.ECONOMY_BUY_BLOCKS_CONFIRMATION,
                String.valueOf(amount), provider.formatChat(cost), String.valueOf(newTotal));
        logger.info("{} purchased {} claim blocks for {} (bonus total now {}).",
                sender.name(), amount, provider.formatChat(cost), newBonus);
        return true;
    }

    /**
     * Handles {@code /sellclaimblocks <amount>}.
     *
     * @return {@code true}; GriefPrevention handled the command even when it denied it
     */
    boolean sellClaimBlocks(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args) {
        if (!sender.checkPermission("griefprevention.buysellclaimblocks")) return true;
        class_3222 player = sender.requirePlayer();
        if (player == null) return true;
        if (args.length != 1) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_SELL_BLOCKS_USAGE);
            return true;
        }

        Integer amount = parsePositiveAmount(sender, args[0]);
        if (amount == null) return true;

        EconomySettings economySettings = settings.economy();
        if (!economySettings.claimBlocksEnabled()) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_DISABLED);
            return true;
        }
        FabricEconomyProvider provider = economy.provider(sender.server());
        if (provider == null) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_NO_VAULT);
            return true;
        }

        FabricClaimBlockService.Entitlement entitlement;
        int availableBlocks;
        try {
            entitlement = blocks.entitlement(player.method_5667());
            // The entitlement gives the bonus and accrued split used for deduction. The amount
            // check, however, compares against remaining from balance, not against bonus plus
            // accrued.
            availableBlocks = blocks.balance(player.method_5667(), claims.snapshots()).remaining();
        } catch (IOException e) {
            sender.sendText(FabricDenialFeedback.TextMode.ERROR, "Could not read claim-block data: " + e.getMessage());
            logger.warn("Failed to read claim-block balance for sellclaimblocks by {}", sender.name(), e);
            return true;
        }
        if (availableBlocks < amount) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_NOT_ENOUGH_BLOCKS,
                    String.valueOf(amount), String.valueOf(availableBlocks));
            return true;
        }

        // Priced before deduction at the sell rate: 100 blocks at 0.35 give 35, and 100 blocks at
        // 0.005 give 0.5, which rounds half up to 1.
        long value = cost(amount, economySettings.claimBlocksSellValue());
        int bonusBlocks = entitlement.bonus();
        int accruedBlocks = entitlement.accrued();
        try {
            // Take bonus blocks first, then accrued blocks for the rest.
            if (bonusBlocks >= amount) {
                blocks.adjustBonusClaimBlocks(player.method_5667(), -amount);
            } else {
                // For example, with a bonus of 30 and an amount of 50, the bonus drops by 30 and
                // accrued by 20. A negative bonus counts as 0, so the whole amount comes from
                // accrued and the bonus is left unchanged.
                int remaining = amount - Math.max(bonusBlocks, 0);
                if (bonusBlocks > 0) blocks.adjustBonusClaimBlocks(player.method_5667(), -bonusBlocks);
                try {
                    blocks.adjustAccruedClaimBlocks(player.method_5667(), -remaining);
                } catch (IOException | ArithmeticException e) {
                    // Put back the bonus blocks already removed before reporting the failure.
                    if (bonusBlocks > 0) blocks.adjustBonusClaimBlocks(player.method_5667(), bonusBlocks);
                    // Rethrown so the outer catch reports the error and the deposit below is
                    // skipped.
                    throw e;
                }
            }
        } catch (IOException | ArithmeticException e) {
            sender.sendText(FabricDenialFeedback.TextMode.ERROR, "Could not update claim blocks: " + e.getMessage());
            logger.warn("Failed to remove sold claim blocks from {}", sender.name(), e);
            return true;
        }
        // Payment runs only after the blocks have been removed. An exception from deposit, such as
        // Allium's IllegalStateException, propagates out of this method.
        provider.deposit(player.method_5667(), value);

        int newTotal = totalRemaining(player);
        sender.send(FabricDenialFeedback.TextMode.SUCCESS, MessageKey.ECONOMY_SELL_BLOCKS_CONFIRMATION,
                String.valueOf(amount), provider.formatChat(value), String.valueOf(newTotal));
        // bonusBlocks and accruedBlocks still hold the values read before the sale.
        logger.info("{} sold {} claim blocks for {} (was bonus={}, accrued={}).",
                sender.name(), amount, provider.formatChat(value), bonusBlocks, accruedBlocks);
        return true;
    }

    /** Parses a strictly positive integer amount, replying with an invalid-amount error when it is not. */
    private static @Nullable Integer parsePositiveAmount(@NotNull FabricCommandSender sender, @NotNull String raw) {
        try {
            int amount = Integer.parseInt(raw);
            // Zero and negatives share the catch with non-numeric text and with values beyond int
            // range such as 3000000000, which parseInt rejects.
            if (amount <= 0) throw new NumberFormatException();
            return amount;
        } catch (NumberFormatException e) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_INVALID_AMOUNT);
            return null;
        }
    }

    /** The player's remaining claim blocks, or zero when unreadable. */
    private int totalRemaining(@NotNull class_3222 player) {
        try {
            return blocks.balance(player.method_5667(), claims.snapshots()).remaining();
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Computes the money value of a block quantity as {@code round(perBlock * amount)},
     * half-up. Zero or negative prices and non-finite inputs short-circuit to zero;
     * overflow clamps to {@link Long#MAX_VALUE}.
     */
    static long cost(int amount, double perBlock) {
        // NaN fails the first comparison, so it needs its own test. Infinities are also excluded
        // because BigDecimal.valueOf would throw on them.
        if (perBlock <= 0 || Double.isNaN(perBlock) || Double.isInfinite(perBlock)) return 0L;
        // BigDecimal.valueOf uses the double's shortest decimal string, so 0.1 is multiplied as
        // exactly 0.1: 3 blocks at 0.1 give 0.3, which rounds to 0.
        BigDecimal total = BigDecimal.valueOf(perBlock).multiply(BigDecimal.valueOf(amount));
        try {
            // longValueExact throws when the rounded total is beyond long range, for example
            // Integer.MAX_VALUE blocks at 1e10 each, and that total is then clamped.
            return total.setScale(0, RoundingMode.HALF_UP).longValueExact();
        } catch (ArithmeticException overflow) {
            return Long.MAX_VALUE;
        }
    }

    /** The detected economy backend for the given server. */
    @Nullable FabricEconomyProvider provider(@NotNull MinecraftServer server) {
        // Exposes the same backend lookup, with the same once-only failure logging, that both
        // commands use.
        return economy.provider(server);
    }
}
