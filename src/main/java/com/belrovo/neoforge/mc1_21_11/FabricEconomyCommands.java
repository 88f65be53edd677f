/*
 * Sells and buys claim blocks for money through an economy backend. Each command passes the same
 * gates in order (permission, player sender, one argument, positive amount, economy enabled,
 * provider present), then reads the player's claim-block state, moves blocks and money, and
 * reports the new remaining total. Buying withdraws first and deposits the cost back if granting
 * the blocks fails. Selling removes blocks first and deposits only after removal succeeded. Every
 * path returns true, so problems reach the sender as replies rather than as command failures.
 */
package com.belrovo.neoforge.mc1_21_11;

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
 * The {@code /buyclaimblocks} and {@code /sellclaimblocks} commands.
 */
final class FabricEconomyCommands
{

    private final FabricSettings settings;
    private final FabricClaimBlockService blocks;
    private final FabricClaimRepository claims;
    private final FabricEconomy economy;
    private final Logger logger;

    FabricEconomyCommands(@NotNull FabricSettings settings, @NotNull FabricClaimBlockService blocks, @NotNull FabricClaimRepository claims, @NotNull FabricEconomy economy, @NotNull Logger logger)
    {
        this.settings = settings;
        this.blocks = blocks;
        this.claims = claims;
        this.economy = economy;
        this.logger = logger;
    }

    boolean buyClaimBlocks(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args)
    {
        if (!sender.checkPermission("griefprevention.buysellclaimblocks")) return true;
        ServerPlayer player = sender.requirePlayer();
        if (player == null) return true;
        if (args.length != 1)
        {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_BUY_BLOCKS_USAGE);
            return true;
        }

        // A null amount means parsePositiveAmount has already told the sender why, so returning
        // without another message is enough.
        Integer amount = parsePositiveAmount(sender, args[0]);
        if (amount == null) return true;

        EconomySettings economySettings = settings.economy();
        if (!economySettings.claimBlocksEnabled())
        {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_DISABLED);
            return true;
        }

        FabricEconomyProvider provider = economy.provider(sender.server());
        if (provider == null)
        {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_NO_VAULT);
            return true;
        }

        int bonusLimit = economySettings.claimBlocksMaxBonus();
        int currentBonus;
        try
        {
            currentBonus = blocks.entitlement(player.getUUID()).bonus();
        }
        catch (IOException exception)
        {
            sender.sendText(FabricDenialFeedback.TextMode.ERROR, "Could not read claim-block data: " + exception.getMessage());
            logger.warn("Failed to read claim-block entitlement for buyclaimblocks by {}", sender.name(), exception);
            return true;
        }
        // A limit of zero or below means no cap. The sum is widened to long so a bonus near
        // Integer.MAX_VALUE cannot wrap before the comparison: with limit 1000, bonus 900 and
        // amount 200, the sum is 1100 and the purchase is refused.
        if (bonusLimit > 0 && (long) currentBonus + amount > bonusLimit)
        {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.MAX_BONUS_REACHED, String.valueOf(amount), String.valueOf(bonusLimit));
            return true;
        }

        long cost = cost(amount, economySettings.claimBlocksPurchaseCost());
        // The balance is checked first only to give a message with both figures; the backend can
        // still refuse the withdrawal, which is handled next.
        long balance = provider.balance(player);
        if (balance < cost)
        {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_NOT_ENOUGH_MONEY, provider.formatChat(cost), provider.formatChat(balance));
            return true;
        }
        if (!provider.withdraw(player, cost))
        {
            // The balance is read again after a refused withdrawal so the message shows the
            // current figure.
            balance = provider.balance(player);
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_NOT_ENOUGH_MONEY, provider.formatChat(cost), provider.formatChat(balance));
            return true;
        }

        int newBonus;
        try
        {
            newBonus = blocks.adjustBonusClaimBlocks(player.getUUID(), amount);
        }
        catch (IOException | ArithmeticException exception)
        {
            // Money has already left the account at this point, so the same cost is deposited back
            // before reporting the failure.
            provider.deposit(player.getUUID(), cost);
            sender.sendText(FabricDenialFeedback.TextMode.ERROR, "Could not update claim blocks: " + exception.getMessage());
            logger.warn("Failed to grant purchased claim blocks to {}; refunded {}", sender.name(), cost, exception);
            return true;
        }

        // totalRemaining yields 0 when the read fails, so after money has moved the confirmation
        // is still sent rather than an error.
        int newTotal = totalRemaining(player);
        sender.send(FabricDenialFeedback.TextMode.SUCCESS, MessageKey.ECONOMY_BUY_BLOCKS_CONFIRMATION, String.valueOf(amount), provider.formatChat(cost), String.valueOf(newTotal));
        logger.info("{} purchased {} claim blocks for {} (bonus total now {}).", sender.name(), amount, provider.formatChat(cost), newBonus);
        return true;
    }

    boolean sellClaimBlocks(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args)
    {
        if (!sender.checkPermission("griefprevention.buysellclaimblocks")) return true;
        ServerPlayer player = sender.requirePlayer();
        if (player == null) return true;
        if (args.length != 1)
        {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_SELL_BLOCKS_USAGE);
            return true;
        }

        Integer amount = parsePositiveAmount(sender, args[0]);
        if (amount == null) return true;

        EconomySettings economySettings = settings.economy();
        if (!economySettings.claimBlocksEnabled())
        {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_DISABLED);
            return true;
        }

        FabricEconomyProvider provider = economy.provider(sender.server());
        if (provider == null)
        {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_NO_VAULT);
            return true;
        }

        FabricClaimBlockService.Entitlement entitlement;
        int availableBlocks;
        try
        {
            entitlement = blocks.entitlement(player.getUUID());
            // The remaining figure is computed against the current claim snapshots, so blocks
            // already tied up in claims cannot be sold.
            availableBlocks = blocks.balance(player.getUUID(), claims.snapshots()).remaining();
        }
        catch (IOException exception)
        {
            sender.sendText(FabricDenialFeedback.TextMode.ERROR, "Could not read claim-block data: " + exception.getMessage());
            logger.warn("Failed to read claim-block balance for sellclaimblocks by {}", sender.name(), exception);
            return true;
        }
        // Both sides are int, so no widening is needed here; amount is already known to be
        // positive.
        if (availableBlocks < amount)
        {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_NOT_ENOUGH_BLOCKS, String.valueOf(amount), String.valueOf(availableBlocks));
            return true;
        }

        // The sale uses the sell rate, which cost prices at zero when it is not a positive finite
        // number.
        long value = cost(amount, economySettings.claimBlocksSellValue());
        int bonusBlocks = entitlement.bonus();
        int accruedBlocks = entitlement.accrued();
        try
        {
            // Bonus blocks are spent before accrued ones: with bonus 30, accrued 100 and amount
            // 50, bonus drops by 30 and accrued by 20. A negative bonus counts as zero, so the
            // whole amount comes from accrued and the bonus is left alone.
            if (bonusBlocks >= amount)
            {
                blocks.adjustBonusClaimBlocks(player.getUUID(), -amount);
            }
            else
            {
                int remaining = amount - Math.max(bonusBlocks, 0);
                if (bonusBlocks > 0)
                {
                    blocks.adjustBonusClaimBlocks(player.getUUID(), -bonusBlocks);
                }
                try
                {
                    blocks.adjustAccruedClaimBlocks(player.getUUID(), -remaining);
                }
                catch (IOException | ArithmeticException exception)
                {
                    // Put the bonus blocks back so a failed sale removes nothing.
                    if (bonusBlocks > 0) blocks.adjustBonusClaimBlocks(player.getUUID(), bonusBlocks);
                    // Rethrowing hands the failure to the outer catch, which sends the error and
                    // stops before any money is deposited.
                    throw exception;
                }
            }
        }
        catch (IOException | ArithmeticException exception)
        {
            sender.sendText(FabricDenialFeedback.TextMode.ERROR, "Could not update claim blocks: " + exception.getMessage());
            logger.warn("Failed to remove sold claim blocks from {}", sender.name(), exception);
            return true;
        }
        // Payment happens only after every block adjustment has succeeded.
        provider.deposit(player.getUUID(), value);

        int newTotal = totalRemaining(player);
        sender.send(FabricDenialFeedback.TextMode.SUCCESS, MessageKey.ECONOMY_SELL_BLOCKS_CONFIRMATION, String.valueOf(amount), provider.formatChat(value), String.valueOf(newTotal));
        // The logged bonus and accrued figures are those read before the sale.
        logger.info("{} sold {} claim blocks for {} (was bonus={}, accrued={}).", sender.name(), amount, provider.formatChat(value), bonusBlocks, accruedBlocks);
        return true;
    }

    /**
     * Parses and rejects non-positive amounts. Returns {@code null} when it has already replied to the player.
     */
    private static @Nullable Integer parsePositiveAmount(@NotNull FabricCommandSender sender, @NotNull String raw)
    {
        // parseInt also rejects empty text, signs without digits and values outside the int range,
        // so all of these get the same reply.
        try
        {
            int amount = Integer.parseInt(raw);
            // Throwing here routes zero and negative values into the same catch and message as
            // unparseable text.
            if (amount <= 0) throw new NumberFormatException();
            return amount;
        }
        catch (NumberFormatException exception)
        {
            sender.send(FabricDenialFeedback.TextMode.ERROR, MessageKey.ECONOMY_INVALID_AMOUNT);
            return null;
        }
    }

    /**
     * Reports the player's remaining claim blocks for confirmation messages, falling back to 0
     * when the data cannot be read.
     */
    private int totalRemaining(@NotNull ServerPlayer player)
    {
        try
        {
            return blocks.balance(player.getUUID(), claims.snapshots()).remaining();
        }
        catch (IOException exception)
        {
            return 0;
        }
    }

    /**
     * The cost of {@code amount} blocks at {@code perBlock} each, rounded to whole currency units.
     *
     * <p>A non-positive or non-finite rate prices the blocks at <b>nothing</b>. A total too large for a {@code long}
     * is capped at {@link Long#MAX_VALUE}.
     */
    static long cost(int amount, double perBlock)
    {
        // The NaN test is needed because NaN <= 0.0 is false and would otherwise reach
        // BigDecimal.valueOf, which throws on NaN.
        if (perBlock <= 0.0 || Double.isNaN(perBlock) || Double.isInfinite(perBlock)) return 0L;
        // BigDecimal.valueOf takes the double's shortest decimal form, so a rate of 0.1 times 3
        // gives exactly 0.3 instead of a binary rounding error.
        BigDecimal total = BigDecimal.valueOf(perBlock).multiply(BigDecimal.valueOf(amount));
        try
        {
            // Half-up rounding to whole units: a rate of 2.5 for 3 blocks is 7.5, which becomes 8;
            // longValueExact throws when the rounded total does not fit a long.
            return total.setScale(0, RoundingMode.HALF_UP).longValueExact();
        }
        catch (ArithmeticException exception)
        {
            // Reached only with a huge finite rate, such as one near Double.MAX_VALUE, whose
            // product exceeds the long range.
            return Long.MAX_VALUE;
        }
    }

    /**
     * Looks the provider up through the economy on each call, so callers see the same availability
     * the commands check.
     */
    @Nullable FabricEconomyProvider provider(@NotNull MinecraftServer server)
    {
        return economy.provider(server);
    }

}
