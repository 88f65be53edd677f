package com.belrovo.economy;

import java.util.Locale;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Server;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Formats money amounts as text, through Vault's economy when available.
 */
public final class VaultEconomyFormatting {

    private VaultEconomyFormatting() {}

    /**
     * Amount in text. With no money backend present a plain format is used, so an economy
     * is never required.
     */
    @NotNull
    public static String format(@NotNull Server server, double amount) {
        // Resolved on every call, so a backend registered after startup is still used.
        Economy economy = resolveEconomy(server);

        if (economy != null) {
            return economy.format(amount);
        }

        return fallbackFormat(amount);
    }

    /** Formats through an already resolved backend. */
    @NotNull
    public static String format(@NotNull Economy economy, double amount) {
        return economy.format(amount);
    }

    /**
     * Two decimals with no grouping, e.g. 1234.5 gives "1234.50".
     */
    @NotNull
    private static String fallbackFormat(double amount) {

        // US locale keeps "."
        return String.format(Locale.US, "%.2f", amount);
    }

    @Nullable
    private static Economy resolveEconomy(@NotNull Server server) {
        // Absence has to mean null, never a throw, even when Vault is off the classpath outright.
        try {
            // Checking the plugin first skips the services lookup when Vault is not installed.
            // Touching Economy without Vault raises NoClassDefFoundError, which is caught below.
            if (server.getPluginManager().getPlugin("Vault") == null) return null;

            RegisteredServiceProvider<Economy> registration = server.getServicesManager().getRegistration(Economy.class);

            return registration != null ? registration.getProvider() : null;
        } catch (NoClassDefFoundError ignored) {

            return null;
        }
    }
}
