/*
 * Implements the buy and sell claim-block commands. Each command checks permission, the player, a
 * single positive amount, that claim-block trading is enabled and that an economy provider exists,
 * then moves money through the provider and claim blocks through the claim-block service. Buying
 * withdraws first and refunds if the grant fails. Selling removes blocks first, bonus before
 * accrued, and deposits only after removal succeeds. Prices come from cost, and both commands
 * return true on every path.
 */
package com.belrovo.neoforge.mc1_21_10;

import com.belrovo.claims.EconomySettings;
import com.belrovo.messages.MessageKey;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

// Handles the buyclaimblocks and sellclaimblocks commands.
final class FabricEconomyCommands {
    private final FabricSettings settings;
    private final FabricClaimBlockService blocks;
    private final FabricClaimRepository claims;
    private final FabricEconomy economy;
    private final Logger logger;

    FabricEconomyCommands(@NotNull FabricSettings settings,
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
     * The checks run in a fixed order, so a caller sees the usage or amount error only after the
     * permission and player checks pass, and the trading and provider checks come after those.
     */
    boolean buyClaimBlocks(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args) {
        if (!sender.checkPermission("griefprevention.buysellclaimblocks")) {
            return true;
        }

        ServerPlayer player = sender.requirePlayer();
        if (player == null) {
            return true;
        }

        if (args.length != 1) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_BUY_BLOCKS_USAGE);
            return true;
        }

        // A null result means parsePositiveAmount has already sent the invalid-amount message, so
        // nothing more is sent here.
        Integer requested = parsePositiveAmount(sender, args[0]);
        if (requested == null) {
            return true;
        }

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

        // A cap of zero or less means no cap, because the limit check below only applies when
        // maxBonus is positive.
        int maxBonus = economySettings.claimBlocksMaxBonus();
        int currentBonus;
        try {
            currentBonus = blocks.entitlement(player.getUUID()).bonus();
        } catch (IOException exception) {
            sender.sendText(FabricDenialFeedback.TextMode.ERROR, "Could not read claim-block data: " + exception.getMessage());
            logger.warn("Failed to read claim-block entitlement for buyclaimblocks by {}",
                    sender.name(), exception);
            return true;
        }
        // The sum is taken as a long so a large bonus plus the request cannot wrap around int.
        // Example: bonus 900 plus 200 requested is 1100, which is over a cap of 1000 and is
        // rejected.
        if (maxBonus > 0 && (long) currentBonus + requested > maxBonus) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.MAX_BONUS_REACHED, String.valueOf(requested), String.valueOf(maxBonus));
            return true;
        }

        // The per-block price is turned into a whole amount. Example: 5 blocks at 2.5 gives 12.5,
        // which rounds half-up to 13.
        long cost = cost(requested, economySettings.claimBlocksPurchaseCost());
        long balance = provider.balance(player);
        // This early check only serves to report the current balance. The withdraw below is still
        // checked because it can fail on its own.
        if (balance < cost) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_NOT_ENOUGH_MONEY, provider.formatChat(cost), provider.formatChat(balance));
            return true;
        }

        if (!provider.withdraw(player, cost)) {
            // The balance is read again so the message shows the provider's state after the failed
            // withdrawal.
            balance = provider.balance(player);
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_NOT_ENOUGH_MONEY, provider.formatChat(cost), provider.formatChat(balance));
            return true;
        }

        int newBonus;
        try {
            newBonus = blocks.adjustBonusClaimBlocks(player.getUUID(), requested);
        } catch (IOException | ArithmeticException exception) {
            // The full cost is refunded so a failed grant never leaves the player charged for
            // blocks they did not receive.
            provider.deposit(player.getUUID(), cost);
            sender.sendText(FabricDenialFeedback.TextMode.ERROR, "Could not update claim blocks: " + exception.getMessage());
            logger.warn("Failed to grant purchased claim blocks to {}; refunded {}",
                    sender.name(), cost, exception);
            return true;
        }
        // This total comes from a fresh read that also counts claims, and it shows 0 if that read
        // fails.
        int newTotal = totalRemaining(player);
        sender.send(FabricDenialFeedback.TextMode.SUCCESS, MessageKey.ECONOMY_BUY_BLOCKS_CONFIRMATION,
                String.valueOf(requested), provider.formatChat(cost), String.valueOf(newTotal));
        logger.info("{} purchased {} claim blocks for {} (bonus total now {}).",
                sender.name(), requested, provider.formatChat(cost), newBonus);
        return true;
    }

    boolean sellClaimBlocks(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args) {
        if (!sender.checkPermission("griefprevention.buysellclaimblocks")) {
            return true;
        }

        ServerPlayer player = sender.requirePlayer();
        if (player == null) {
            return true;
        }

        if (args.length != 1) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_SELL_BLOCKS_USAGE);
            return true;
        }

        Integer requested = parsePositiveAmount(sender, args[0]);
        if (requested == null) {
            return true;
        }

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
            entitlement = blocks.entitlement(player.getUUID());
            // Selling is limited by the blocks left after the player's claims are counted, not by
            // the raw entitlement.
            availableBlocks = blocks.balance(player.getUUID(), claims.snapshots()).remaining();
        } catch (IOException exception) {
            sender.sendText(FabricDenialFeedback.TextMode.ERROR, "Could not read claim-block data: " + exception.getMessage());
            logger.warn("Failed to read claim-block balance for sellclaimblocks by {}",
                    sender.name(), exception);
            return true;
        }

        if (availableBlocks < requested) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_NOT_ENOUGH_BLOCKS, String.valueOf(requested), String.valueOf(availableBlocks));
            return true;
        }

        // The sale uses the sell value rather than the purchase cost, and is rounded the same way
        // by cost.
        long value = cost(requested, economySettings.claimBlocksSellValue());
        int bonusBlocks = entitlement.bonus();
        int accruedBlocks = entitlement.accrued();

        try {
            // Bonus blocks are used up first. Example: with bonus 30 and accrued 100, selling 50
            // removes all 30 bonus and 20 accrued.
            if (bonusBlocks >= requested) {
                blocks.adjustBonusClaimBlocks(player.getUUID(), -requested);
            } else {
                // Math.max keeps a negative bonus from inflating the amount. Example: with bonus
                // -5, selling 10 removes 10 accrued and leaves the bonus untouched.
                int accruedToRemove = requested - Math.max(bonusBlocks, 0);
                if (bonusBlocks > 0) {
                    blocks.adjustBonusClaimBlocks(player.getUUID(), -bonusBlocks);
                }
                try {
                    blocks.adjustAccruedClaimBlocks(player.getUUID(), -accruedToRemove);
                } catch (IOException | ArithmeticException exception) {
                    // If the accrued change fails, the bonus blocks already taken are put back.
                    // The exception is then rethrown so the outer handler reports it and no money
                    // is deposited.
                    if (bonusBlocks > 0) {
                        blocks.adjustBonusClaimBlocks(player.getUUID(), bonusBlocks);
                    }
                    throw exception;
                }
            }
        } catch (IOException | ArithmeticException exception) {
            sender.sendText(FabricDenialFeedback.TextMode.ERROR, "Could not update claim blocks: " + exception.getMessage());
            logger.warn("Failed to remove sold claim blocks from {}", sender.name(), exception);
            return true;
        }

        // The deposit happens only once the blocks are gone, so a failed removal never pays out.
        provider.deposit(player.getUUID(), value);
        int newTotal = totalRemaining(player);
        sender.send(FabricDenialFeedback.TextMode.SUCCESS, MessageKey.ECONOMY_SELL_BLOCKS_CONFIRMATION,
                String.valueOf(requested), provider.formatChat(value), String.valueOf(newTotal));
        logger.info("{} sold {} claim blocks for {} (was bonus={}, accrued={}).",
                sender.name(), requested, provider.formatChat(value), bonusBlocks, accruedBlocks);
        return true;
    }

    /**
     * Returns null after sending one error for text that is not an int, is out of int range, or is
     * zero or negative. Throwing NumberFormatException for non-positive values routes them into
     * the same message.
     */
    private static @Nullable Integer parsePositiveAmount(@NotNull FabricCommandSender sender,
                                                         @NotNull String raw) {
        try {
            int amount = Integer.parseInt(raw);
            if (amount <= 0) {
                throw new NumberFormatException();
            }
            return amount;
        } catch (NumberFormatException exception) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_INVALID_AMOUNT);
            return null;
        }
    }

    /**
     * Remaining claim blocks after claims are counted. A read failure is swallowed and reported as
     * 0, because this value is only used for the confirmation message.
     */
    private int totalRemaining(@NotNull ServerPlayer player) {
        try {
            return blocks.balance(player.getUUID(), claims.snapshots()).remaining();
        } catch (IOException ignored) {
            return 0;
        }
    }

    /**
     * A non-positive, NaN or infinite price makes the total 0. NaN needs its own check because NaN
     * <= 0 is false. Otherwise the product is computed in BigDecimal, rounded half-up to a whole
     * number, and clamped to Long.MAX_VALUE if it does not fit in a long.
     */
    static long cost(int amount, double perBlock) {
        if (perBlock <= 0 || Double.isNaN(perBlock) || Double.isInfinite(perBlock)) {
            return 0L;
        }
        BigDecimal total = BigDecimal.valueOf(perBlock).multiply(BigDecimal.valueOf(amount));
        try {
            return total.setScale(0, RoundingMode.HALF_UP).longValueExact();
        } catch (ArithmeticException exception) {
            return Long.MAX_VALUE;
        }
    }

    /**
     * Returns whatever provider the economy reports for this server, which may be null.
     */
    @Nullable FabricEconomyProvider provider(@NotNull MinecraftServer server) {
        return economy.provider(server);
    }
}
