/*
 * Runs the buy and sell commands that trade claim blocks for server currency. Both commands first
 * check the permission, the player sender, a single positive integer argument, the enabled
 * setting, and that an economy provider is available. Buying checks the bonus cap and the player's
 * balance, withdraws the cost, then adds bonus blocks, refunding the cost if adding them fails.
 * Selling checks remaining blocks, removes bonus blocks before accrued ones, and only then
 * deposits the sale value. Every path returns true and reports results through the sender, and
 * both commands price blocks with cost().
 */
package com.belrovo.neoforge.mc26_1;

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

/** Implements player claim-block purchase and sale through the detected server-economy provider. */
final class FabricEconomyCommands {
    private final FabricSettings settings;
    private final FabricClaimBlockService blocks;
    private final FabricClaimRepository claims;
    private final FabricEconomy economy;
    private final Logger logger;

    FabricEconomyCommands(
        @NotNull FabricSettings settings,
        @NotNull FabricClaimBlockService blocks,
        @NotNull FabricClaimRepository claims,
        @NotNull FabricEconomy economy,
        @NotNull Logger logger
    ) {
        this.settings = settings;
        this.blocks = blocks;
        this.claims = claims;
        this.economy = economy;
        this.logger = logger;
    }

    // ── /buyclaimblocks ──────────────────────────────────────────────────────

    /** Handles {@code /buyclaimblocks <amount>}. */
    boolean buyClaimBlocks(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args) {
        // Every exit from this method returns true, including denials and failures. The outcome is
        // conveyed only by messages to the sender.
        if (!sender.checkPermission("griefprevention.buysellclaimblocks")) return true;
        ServerPlayer player = sender.requirePlayer();
        if (player == null) return true;

        if (args.length != 1) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_BUY_BLOCKS_USAGE);
            return true;
        }
        // parsePositiveAmount has already sent the error message, so a null result just ends the
        // command.
        Integer amount = parsePositiveAmount(sender, args[0]);
        if (amount == null) return true;

        EconomySettings economySettings = settings.economy();
        if (!economySettings.claimBlocksEnabled()) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_DISABLED);
            return true;
        }

        // The provider is resolved on every command rather than stored, so each purchase uses
        // whichever backend currently constructs.
        FabricEconomyProvider provider = economy.provider(sender.server());
        if (provider == null) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_NO_VAULT);
            return true;
        }

        // A limit of zero or less disables the bonus cap (see the check below).
        int bonusLimit = economySettings.claimBlocksMaxBonus();
        int currentBonus;
        try {
            currentBonus = blocks.entitlement(player.getUUID()).bonus();
        } catch (IOException exception) {
            sender.sendText(FabricDenialFeedback.TextMode.ERROR,
                "Could not read claim-block data: " + exception.getMessage());
            logger.warn("Failed to read claim-block entitlement for buyclaimblocks by {}", sender.name(), exception);
            return true;
        }
        // The long cast keeps the sum from overflowing int. Example: bonus 900 plus amount 200
        // gives 1100, which exceeds a limit of 1000, so the purchase is refused before any money
        // moves.
        if (bonusLimit > 0 && (long) currentBonus + amount > bonusLimit) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.MAX_BONUS_REACHED,
                String.valueOf(amount), String.valueOf(bonusLimit));
            return true;
        }

        // Example: 3 blocks at 0.5 each is 1.5, which rounds HALF_UP to 2.
        long cost = cost(amount, economySettings.claimBlocksPurchaseCost());
        long balance = provider.balance(player);
        // The pre-check reports both the cost and the balance to the player. The withdraw result
        // below still decides whether payment happened.
        if (balance < cost) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_NOT_ENOUGH_MONEY,
                provider.formatChat(cost), provider.formatChat(balance));
            return true;
        }
        if (!provider.withdraw(player, cost)) {
            // The provider can still refuse a withdrawal the balance check passed; report it as
            // insufficient funds with the current balance.
            balance = provider.balance(player);
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_NOT_ENOUGH_MONEY,
                provider.formatChat(cost), provider.formatChat(balance));
            return true;
        }

        // Grant the blocks only after payment succeeded; refund the player if that step itself fails.
        int newBonus;
        try {
            // The returned value is the new bonus total, which is used only in the log line.
            newBonus = blocks.adjustBonusClaimBlocks(player.getUUID(), amount);
        } catch (IOException | ArithmeticException exception) {
            // The refund deposits exactly the cost withdrawn above.
            provider.deposit(player.getUUID(), cost);
            sender.sendText(FabricDenialFeedback.TextMode.ERROR,
                "Could not update claim blocks: " + exception.getMessage());
            logger.warn("Failed to grant purchased claim blocks to {}; refunded {}", sender.name(), cost, exception);
            return true;
        }

        // totalRemaining yields 0 if the read fails, so the confirmation is still sent after a
        // successful grant.
        int newTotal = totalRemaining(player);
        sender.send(FabricDenialFeedback.TextMode.SUCCESS, MessageKey.ECONOMY_BUY_BLOCKS_CONFIRMATION,
            String.valueOf(amount), provider.formatChat(cost), String.valueOf(newTotal));
        logger.info("{} purchased {} claim blocks for {} (bonus total now {}).",
            sender.name(), amount, provider.formatChat(cost), newBonus);
        return true;
    }

    // ── /sellclaimblocks ─────────────────────────────────────────────────────

    /** Handles {@code /sellclaimblocks <amount>}. */
    boolean sellClaimBlocks(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args) {
        if (!sender.checkPermission("griefprevention.buysellclaimblocks")) return true;
        ServerPlayer player = sender.requirePlayer();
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
            entitlement = blocks.entitlement(player.getUUID());
            // The sellable amount is the remaining figure computed by balance() against the
            // current claim snapshots, not the raw entitlement.
            availableBlocks = blocks.balance(player.getUUID(), claims.snapshots()).remaining();
        } catch (IOException exception) {
            sender.sendText(FabricDenialFeedback.TextMode.ERROR,
                "Could not read claim-block data: " + exception.getMessage());
            logger.warn("Failed to read claim-block balance for sellclaimblocks by {}", sender.name(), exception);
            return true;
        }
        if (availableBlocks < amount) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_NOT_ENOUGH_BLOCKS,
                String.valueOf(amount), String.valueOf(availableBlocks));
            return true;
        }

        // The sale value is priced with the sell value per block, using the same rounding and
        // capping as purchases.
        long value = cost(amount, economySettings.claimBlocksSellValue());
        // Selling consumes bonus blocks first, then accrued blocks for the rest.
        int bonusBlocks = entitlement.bonus();
        int accruedBlocks = entitlement.accrued();
        try {
            // Example: with bonus 5 and amount 8, bonus is reduced by 5 and accrued by 3. With
            // bonus −2, Math.max makes the bonus count as 0, so all 8 come from accrued and bonus
            // is left alone.
            if (bonusBlocks >= amount) {
                blocks.adjustBonusClaimBlocks(player.getUUID(), -amount);
            } else {
                int accruedToRemove = amount - Math.max(bonusBlocks, 0);
                if (bonusBlocks > 0) {
                    blocks.adjustBonusClaimBlocks(player.getUUID(), -bonusBlocks);
                }
                try {
                    blocks.adjustAccruedClaimBlocks(player.getUUID(), -accruedToRemove);
                } catch (IOException | ArithmeticException exception) {
                    // Put the bonus blocks back so a failed sale leaves the player's blocks as they were.
                    if (bonusBlocks > 0) {
                        blocks.adjustBonusClaimBlocks(player.getUUID(), bonusBlocks);
                    }
                    // Rethrowing sends the failure to the outer catch, which reports it without
                    // depositing anything.
                    throw exception;
                }
            }
        } catch (IOException | ArithmeticException exception) {
            sender.sendText(FabricDenialFeedback.TextMode.ERROR,
                "Could not update claim blocks: " + exception.getMessage());
            logger.warn("Failed to remove sold claim blocks from {}", sender.name(), exception);
            return true;
        }
        // Payment happens only after the blocks were removed without error. Every failure path
        // above returns before reaching this line.
        provider.deposit(player.getUUID(), value);

        int newTotal = totalRemaining(player);
        sender.send(FabricDenialFeedback.TextMode.SUCCESS, MessageKey.ECONOMY_SELL_BLOCKS_CONFIRMATION,
            String.valueOf(amount), provider.formatChat(value), String.valueOf(newTotal));
        logger.info("{} sold {} claim blocks for {} (was bonus={}, accrued={}).",
            sender.name(), amount, provider.formatChat(value), bonusBlocks, accruedBlocks);
        return true;
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    /** Parses {@code raw} as a strictly-positive integer, informing the sender and returning {@code null} otherwise. */
    @Nullable
    private static Integer parsePositiveAmount(@NotNull FabricCommandSender sender, @NotNull String raw) {
        try {
            // parseInt rejects non-numeric text and values outside int range. Zero and negatives
            // are sent down the same NumberFormatException path, so all three cases get one
            // message.
            int amount = Integer.parseInt(raw);
            if (amount <= 0) throw new NumberFormatException();
            return amount;
        } catch (NumberFormatException exception) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_INVALID_AMOUNT);
            return null;
        }
    }

    /** The player's remaining claim blocks, for use in confirmation messages; 0 if they cannot be read. */
    private int totalRemaining(@NotNull ServerPlayer player) {
        try {
            // This uses the same balance-over-snapshots calculation as the sale check.
            return blocks.balance(player.getUUID(), claims.snapshots()).remaining();
        } catch (IOException exception) {
            return 0;
        }
    }

    /** {@code perBlock * amount}, rounded to a whole currency unit, capped at {@link Long#MAX_VALUE}. */
    static long cost(int amount, double perBlock) {
        // A non-positive, NaN or infinite price makes the blocks cost or pay 0. NaN needs its own
        // test because NaN <= 0.0 is false.
        if (perBlock <= 0.0 || Double.isNaN(perBlock) || Double.isInfinite(perBlock)) return 0L;
        // BigDecimal.valueOf(double) goes through the double's canonical string. For example, 0.1
        // × 3 gives exactly 0.3, not a binary-rounded value.
        BigDecimal total = BigDecimal.valueOf(perBlock).multiply(BigDecimal.valueOf(amount));
        try {
            // longValueExact throws when the rounded total exceeds the long range. The result is
            // then capped at Long.MAX_VALUE, which any smaller balance fails to cover.
            return total.setScale(0, RoundingMode.HALF_UP).longValueExact();
        } catch (ArithmeticException exception) {
            return Long.MAX_VALUE;
        }
    }

    /** Exposes the resolved server-economy provider to other Fabric commands. */
    @Nullable
    FabricEconomyProvider provider(@NotNull MinecraftServer server) {
        // This delegates to FabricEconomy, so a new adapter is built on each call.
        return economy.provider(server);
    }
}
