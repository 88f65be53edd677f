/*
 * Contract both economy adapters implement: balance lookup, withdrawal that reports success,
 * UUID-keyed deposit for players who may be offline, and whole-unit formatting for plain and chat
 * text.
 */
package com.belrovo.neoforge.mc26_1;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;

/** One connected server-economy source usable by Fabric. */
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
