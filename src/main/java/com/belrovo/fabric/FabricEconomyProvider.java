package com.belrovo.fabric;

import java.util.UUID;

import net.minecraft.class_3222;

import org.jetbrains.annotations.NotNull;

/** The economy backend used by the Fabric claim-block economy. */
interface FabricEconomyProvider {

    /** The user-facing provider name. */
    @NotNull String name();

    /** The player's whole-currency balance. */
    long balance(@NotNull class_3222 player);

    /** Removes money from the player, returning whether the currency was actually spent. */
    boolean withdraw(@NotNull class_3222 player, long amount);

    /** Grants money to the player with the given UUID. */
    void deposit(@NotNull UUID playerId, long amount);

    /** Formats the amount. */
    @NotNull String format(long amount);

    /** Formats the amount for chat feedback. */
    @NotNull String formatChat(long amount);
}
