/*
 * Lets a player trade claim blocks for money through a pluggable economy provider. Both commands
 * run the same gates in order: permission, player sender, exactly one positive integer argument,
 * economy enabled in settings, and a provider for the server. Buying checks the optional bonus cap
 * and the balance, withdraws first, then grants bonus blocks and refunds if granting throws.
 * Selling checks remaining blocks, removes them from bonus and then accrued blocks, undoing the
 * bonus step if the accrued step fails, and pays only after removal succeeds. Prices come from
 * cost, which rounds and saturates.
 */
package com.belrovo.fabric.mc26_1;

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

/**
 * The {@code /buyclaimblocks} and {@code /sellclaimblocks} commands: buying adds to the player's
 * bonus claim blocks at {@link EconomySettings#claimBlocksPurchaseCost()} per block, up to an
 * optional {@link EconomySettings#claimBlocksMaxBonus()} cap; selling removes blocks (bonus
 * first, then accrued) at {@link EconomySettings#claimBlocksSellValue()} per block.
 */
final class FabricEconomyCommands {
    /**
     * Not cached as values: economy() is called afresh on each command invocation.
     */
    private final FabricSettings settings;
    /**
     * Supplies each player's bonus and accrued entitlement and their remaining balance, and
     * applies the signed adjustments made by both commands.
     */
    private final FabricClaimBlockService blocks;
    /**
     * Its claim snapshots are passed to the block balance, so remaining counts reflect current
     * claims.
     */
    private final FabricClaimRepository claims;
    /**
     * Resolves the economy provider per server on every call, and may yield null.
     */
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

    /** {@code /buyclaimblocks <amount>}. */
    boolean buyClaimBlocks(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args) {
        // Every exit in this method returns true, so failures are reported only through the
        // sender's messages, never through the return value.
        if (!sender.checkPermission("griefprevention.buysellclaimblocks")) {
            return true;
        }
        // A null player ends the command here without a further message from this method.
        ServerPlayer player = sender.requirePlayer();
        if (player == null) {
            return true;
        }
        if (args.length != 1) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_BUY_BLOCKS_USAGE);
            return true;
        }
        // A null result means parsePositiveAmount has already sent the invalid-amount error.
        Integer amount = parsePositiveAmount(sender, args[0]);
        if (amount == null) {
            return true;
        }

        // Arguments are validated before the economy checks, so a malformed amount reports that
        // error even when the economy is disabled.
        EconomySettings economySettings = settings.economy();
        if (!economySettings.claimBlocksEnabled()) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_DISABLED);
            return true;
        }
        FabricEconomyProvider provider = this.economy.provider(sender.server());
        if (provider == null) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_NO_VAULT);
            return true;
        }

        // A cap of zero or less means no cap, because the check below only applies when cap > 0.
        int cap = economySettings.claimBlocksMaxBonus();
        int bonus;
        try {
            bonus = blocks.entitlement(player.getUUID()).bonus();
        } catch (IOException e) {
            sender.sendText(FabricDenialFeedback.TextMode.ERROR,
                    "Could not read claim-block data: " + e.getMessage());
            logger.warn("Failed to read claim-block entitlement for buyclaimblocks by {}", sender.name(), e);
            return true;
        }
        // The long cast keeps bonus + amount from overflowing int. With cap 1000 and bonus 900, an
        // amount of 200 gives 1100 and is refused, while an amount of 100 gives exactly 1000 and
        // is allowed.
        if (cap > 0 && (long) bonus + amount > cap) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.MAX_BONUS_REACHED,
                    String.valueOf(amount), String.valueOf(cap));
            return true;
        }

        // For example, 3 blocks at 2.5 each gives 7.5, which cost rounds half-up to 8.
        long cost = cost(amount, economySettings.claimBlocksPurchaseCost());
        long balance = provider.balance(player);
        // This pre-check yields a clear message, but the withdraw below can still fail, so its
        // result is checked separately.
        if (balance < cost) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_NOT_ENOUGH_MONEY,
                    provider.formatChat(cost), provider.formatChat(balance));
            return true;
        }
        // Money is taken before blocks are granted, so a grant never happens without a successful
        // withdrawal.
        if (!provider.withdraw(player, cost)) {
            // Re-read the balance so the error reports current numbers.
            balance = provider.balance(player);
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_NOT_ENOUGH_MONEY,
                    provider.formatChat(cost), provider.formatChat(balance));
            return true;
        }

        int newBonus;
        try {
            // The returned bonus total is used only in the log line below.
            newBonus = blocks.adjustBonusClaimBlocks(player.getUUID(), amount);
        } catch (IOException | ArithmeticException e) {
            // The blocks were not granted, so refund the amount just withdrawn.
            provider.deposit(player.getUUID(), cost);
            sender.sendText(FabricDenialFeedback.TextMode.ERROR,
                    "Could not update claim blocks: " + e.getMessage());
            logger.warn("Failed to grant purchased claim blocks to {}; refunded {}", sender.name(), cost, e);
            return true;
        }

        // Falls back to 0 if the balance cannot be read, since the purchase has already been
        // applied.
        int remaining = totalRemaining(player);
        sender.send(FabricDenialFeedback.TextMode.SUCCESS, MessageKey.ECONOMY_BUY_BLOCKS_CONFIRMATION,
                String.valueOf(amount),
                provider.formatChat(cost),
                String.valueOf(remaining));
        logger.info("{} purchased {} claim blocks for {} (bonus total now {}).",
                sender.name(), amount, provider.formatChat(cost), newBonus);
        return true;
    }

    /** {@code /sellclaimblocks <amount>}. */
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
        Integer amount = parsePositiveAmount(sender, args[0]);
        if (amount == null) {
            return true;
        }

        EconomySettings economySettings = settings.economy();
        if (!economySettings.claimBlocksEnabled()) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_DISABLED);
            return true;
        }
        FabricEconomyProvider provider = this.economy.provider(sender.server());
        if (provider == null) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_NO_VAULT);
            return true;
        }

        FabricClaimBlockService.Entitlement entitlement;
        int remaining;
        try {
            // Both reads sit in one try, so a failure in either aborts before anything is changed.
            entitlement = blocks.entitlement(player.getUUID());
            remaining = blocks.balance(player.getUUID(), claims.snapshots()).remaining();
        } catch (IOException e) {
            sender.sendText(FabricDenialFeedback.TextMode.ERROR,
                    "Could not read claim-block data: " + e.getMessage());
            logger.warn("Failed to read claim-block balance for sellclaimblocks by {}", sender.name(), e);
            return true;
        }
        // The sale must fit inside the remaining count computed against current claim snapshots,
        // not just inside the raw entitlement.
        if (remaining < amount) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_NOT_ENOUGH_BLOCKS,
                    String.valueOf(amount), String.valueOf(remaining));
            return true;
        }

        // The payout is computed before removal but deposited only after removal succeeds.
        long payout = cost(amount, economySettings.claimBlocksSellValue());

        // Spend bonus blocks first, then accrued blocks.
        int fromBonus = Math.max(0, Math.min(entitlement.bonus(), amount));
        int fromAccrued = amount - fromBonus;
        try {
            // When bonus covers the whole sale, a single adjustment is enough and accrued blocks
            // are untouched.
            if (fromBonus >= amount) {
                blocks.adjustBonusClaimBlocks(player.getUUID(), -amount);
            } else {
                if (fromBonus > 0) {
                    blocks.adjustBonusClaimBlocks(player.getUUID(), -fromBonus);
                }
                try {
                    blocks.adjustAccruedClaimBlocks(player.getUUID(), -fromAccrued);
                } catch (IOException | ArithmeticException e) {
                    // Put back the bonus blocks removed above before reporting the failure.
                    if (fromBonus > 0) {
                        // If this restore itself throws, that exception reaches the outer handler
                        // in place of the original one.
                        blocks.adjustBonusClaimBlocks(player.getUUID(), fromBonus);
                    }
                    // Rethrowing lets the outer catch send the single error message and log line
                    // for both failure paths.
                    throw e;
                }
            }
        } catch (IOException | ArithmeticException e) {
            sender.sendText(FabricDenialFeedback.TextMode.ERROR,
                    "Could not update claim blocks: " + e.getMessage());
            logger.warn("Failed to remove sold claim blocks from {}", sender.name(), e);
            return true;
        }

        provider.deposit(player.getUUID(), payout);
        int totalRemaining = totalRemaining(player);
        sender.send(FabricDenialFeedback.TextMode.SUCCESS, MessageKey.ECONOMY_SELL_BLOCKS_CONFIRMATION,
                String.valueOf(amount),
                provider.formatChat(payout),
                String.valueOf(totalRemaining));
        // The bonus and accrued values logged here are the entitlement read before the sale.
        logger.info("{} sold {} claim blocks for {} (was bonus={}, accrued={}).",
                sender.name(), amount, provider.formatChat(payout), entitlement.bonus(), entitlement.accrued());
        return true;
    }

    /**
     * Parses the single {@code <amount>} argument, sending an error and returning {@code null}
     * if it is not a positive integer.
     */
    @Nullable
    private static Integer parsePositiveAmount(@NotNull FabricCommandSender sender, @NotNull String raw) {
        try {
            // parseInt rejects empty text, non-digits and values outside the int range. Zero and
            // negatives are routed into the same catch by the explicit throw below.
            int amount = Integer.parseInt(raw);
            if (amount <= 0) {
                throw new NumberFormatException();
            }
            return amount;
        } catch (NumberFormatException ignored) {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_INVALID_AMOUNT);
            return null;
        }
    }

    /**
     * Used only to display a count after an operation has already been applied, so a read failure
     * shows 0 instead of aborting.
     */
    private int totalRemaining(@NotNull ServerPlayer player) {
        try {
            return blocks.balance(player.getUUID(), claims.snapshots()).remaining();
        } catch (IOException e) {
            // Only used to display a count for an already-applied operation.
            return 0;
        }
    }

    /**
     * {@code amount * pricePerBlock}, rounded half-up to a whole unit in exact {@link BigDecimal}
     * arithmetic and saturated at {@link Long#MAX_VALUE}; zero for a non-positive, NaN or
     * infinite price.
     */
    static long cost(int amount, double pricePerBlock) {
        // This covers zero, negative, NaN and infinite prices. It has to run first, because
        // BigDecimal.valueOf would throw on NaN or infinity.
        if (!(pricePerBlock > 0) || Double.isNaN(pricePerBlock) || Double.isInfinite(pricePerBlock)) {
            return 0L;
        }
        // BigDecimal.valueOf(double) goes through the double's shortest decimal string, so 0.1 is
        // exactly 0.1. For example, 3 × 0.1 = 0.3, which rounds to 0.
        BigDecimal total = BigDecimal.valueOf(pricePerBlock).multiply(BigDecimal.valueOf(amount));
        try {
            // longValueExact throws once the rounded total exceeds the long range. For example,
            // Integer.MAX_VALUE blocks at 1e12 each gives about 2.1e21, which saturates to
            // Long.MAX_VALUE.
            return total.setScale(0, RoundingMode.HALF_UP).longValueExact();
        } catch (ArithmeticException huge) {
            return Long.MAX_VALUE;
        }
    }

    /** The registered economy for {@code server}, or {@code null} if none is available. */
    @Nullable
    FabricEconomyProvider provider(@NotNull MinecraftServer server) {
        // Performs the same lookup that both commands run on each call.
        return economy.provider(server);
    }
}
