package com.belrovo.fabric.mc26_1;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;

/**
 * A backend-agnostic way to read, debit, and credit player money, so the claim-block economy
 * commands ({@code /buyclaimblocks}, {@code /sellclaimblocks}) never name a specific economy API.
 */
interface FabricEconomyProvider {
    /**
     * All amounts are whole values in the provider's base unit. These are the same units cost()
     * returns.
     */
    @NotNull String name();
    /** The player's current balance in the provider's own base unit. */
    long balance(@NotNull ServerPlayer player);
    /** Withdraws {@code amount} from {@code player}; returns {@code false} if it could not be withdrawn. */
    boolean withdraw(@NotNull ServerPlayer player, long amount);
    /** Credits {@code amount} to the player with the given UUID. */
    void deposit(@NotNull UUID playerId, long amount);
    /** {@code amount} rendered for display. */
    @NotNull String format(long amount);
    /** {@code amount} rendered for chat messages. */
    @NotNull String formatChat(long amount);
}
