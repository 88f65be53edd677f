/*
 * Economy backend working in whole-number amounts. Balance and withdraw act on an online player,
 * deposit needs only an id, and two formatters render amounts.
 */
package com.belrovo.neoforge.mc1_21_10;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;

interface FabricEconomyProvider {
    @NotNull
    String name();

    long balance(@NotNull ServerPlayer player);

    boolean withdraw(@NotNull ServerPlayer player, long amount);

    void deposit(@NotNull UUID playerId, long amount);

    @NotNull
    String format(long amount);

    @NotNull
    String formatChat(long amount);
}
