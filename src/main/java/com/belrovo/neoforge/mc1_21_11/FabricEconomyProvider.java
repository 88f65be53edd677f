package com.belrovo.neoforge.mc1_21_11;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;

/**
 * One economy backend.
 */
interface FabricEconomyProvider
{

    /**
     * The backend's name.
     *
     * @return the backend name
     */
    @NotNull String name();

    /**
     * The player's balance.
     *
     * @param player the player to look up
     * @return the balance, in whole currency units
     */
    long balance(@NotNull ServerPlayer player);

    /**
     * Withdraws money from the player.
     *
     * @param player the player to charge
     * @param amount the amount to withdraw
     * @return {@code true} when the money moved
     */
    boolean withdraw(@NotNull ServerPlayer player, long amount);

    /**
     * Deposits money to the player.
     *
     * @param playerId the player to credit
     * @param amount the amount to deposit
     */
    void deposit(@NotNull UUID playerId, long amount);

    /**
     * @param amount an amount of money
     * @return the backend's plain rendering of it
     */
    @NotNull String format(long amount);

    /**
     * @param amount an amount of money
     * @return the backend's rendering of it for chat
     */
    @NotNull String formatChat(long amount);

}
