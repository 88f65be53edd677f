package com.belrovo.neoforge.mc1_21_10;

import com.reazip.economycraft.api.v1.EconomyCraftApi;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Resolves the server's claim-block economy from an installed economy mod:
 * EconomyCraft through its API, or Allium through reflection.
 */
final class FabricEconomy {
    /**
     * Mod ids checked in order. EconomyCraft wins when both mods are loaded.
     */
    private static final String ECONOMYCRAFT_MOD_ID = "economycraft";
    private static final String ALLIUM_MOD_ID = "allium";
    private static final String ALLIUM_ECONOMY_API = "codes.castled.allium.portable.AlliumEconomyApi";

    private final @NotNull Logger logger;
    /**
     * One warning per mod for this instance's lifetime. A new provider is still attempted, and may
     * fail again, on every call.
     */
    private volatile boolean loggedEconomyCraftUnavailable;
    private volatile boolean loggedAlliumUnavailable;

    FabricEconomy(@NotNull Logger logger) {
        this.logger = logger;
    }

    /**
     * The economy provider when a supported mod is installed and usable, otherwise {@code null}.
     *
     * @param server the server whose economy to use
     * @return the provider when a supported economy mod is installed
     */
    @Nullable
    FabricEconomyProvider provider(@NotNull MinecraftServer server) {
        if (ModPlatform.current().isModLoaded(ECONOMYCRAFT_MOD_ID)) {
            try {
                // A fresh provider is built on every call.
                return new EconomyCraftProvider(server);
            } catch (Throwable throwable) {
                if (!loggedEconomyCraftUnavailable) {
                    loggedEconomyCraftUnavailable = true;
                    logger.warn(
                        "EconomyCraft is present but its API could not be used for claim-block economy: {}",
                        throwable.toString()
                    );
                }
            }
        }
        if (ModPlatform.current().isModLoaded(ALLIUM_MOD_ID)) {
            try {
                return new AlliumProvider(server);
            } catch (Throwable throwable) {
                if (!loggedAlliumUnavailable) {
                    loggedAlliumUnavailable = true;
                    logger.warn(
                        "Allium is present but its native economy API could not be used for claim-block economy: {}",
                        throwable.toString()
                    );
                }
            }
        }
        // Neither mod is loaded and usable.
        return null;
    }

    private static final class EconomyCraftProvider implements FabricEconomyProvider {
        private final @NotNull EconomyCraftApi api;

        private EconomyCraftProvider(@NotNull MinecraftServer server) {
            this.api = EconomyCraftApi.get(server);
        }

        @Override
        public @NotNull String name() {
            return "EconomyCraft";
        }

        /**
         * @param player the player whose balance to read
         * @return the player's balance
         */
        @Override
        public long balance(@NotNull ServerPlayer player) {
            return api.balances().getBalance(player.getUUID());
        }

        /**
         * @param player the player to debit
         * @param amount currency to debit
         * @return whether the withdrawal succeeded
         */
        @Override
        public boolean withdraw(@NotNull ServerPlayer player, long amount) {
            return api.balances().removeMoney(player.getUUID(), amount).successful();
        }

        /**
         * @param playerId the player to credit
         * @param amount currency to credit
         */
        @Override
        public void deposit(@NotNull UUID playerId, long amount) {
            api.balances().addMoney(playerId, amount);
        }

        /**
         * @param amount currency amount to format
         * @return the economy's plain formatted amount
         */
        @Override
        public @NotNull String format(long amount) {
            return api.formatMoney(amount);
        }

        /**
         * @param amount currency amount to format
         * @return the economy's formatted amount for chat, or the plain format if unavailable
         */
        @Override
        public @NotNull String formatChat(long amount) {
            // Falls back to the plain format on any failure, including errors such as a missing
            // method.
            try {
                return api.formatMoneyChat(amount);
            } catch (Throwable ignored) {
                return api.formatMoney(amount);
            }
        }
    }

    /**
     * Allium economy provider, calling Allium's economy API through reflection.
     */
    private static final class AlliumProvider implements FabricEconomyProvider {
        private final @NotNull MinecraftServer server;
        private final @NotNull Path worldRoot;
        private final @NotNull Method getWholeBalance;
        private final @NotNull Method withdrawWhole;
        private final @NotNull Method depositWhole;
        private final @NotNull Method formatWhole;

        private AlliumProvider(@NotNull MinecraftServer server) throws ReflectiveOperationException {
            this.server = server;
            this.worldRoot = server.getWorldPath(LevelResource.ROOT);
            // All lookups happen here, so a missing class or method throws at construction and is
            // handled by provider().
            Class<?> apiClass = Class.forName(ALLIUM_ECONOMY_API);
            this.getWholeBalance = apiClass.getMethod("getWholeBalance", Path.class, UUID.class);
            this.withdrawWhole = apiClass.getMethod("withdrawWhole", Path.class, UUID.class, String.class, long.class);
            this.depositWhole = apiClass.getMethod("depositWhole", Path.class, UUID.class, String.class, long.class);
            this.formatWhole = apiClass.getMethod("formatWhole", long.class);
        }

        /**
         * @return the provider display name
         */
        @Override
        public @NotNull String name() {
            return "Allium";
        }

        /**
         * @param player the player whose balance to read
         * @return the player's balance in whole currency
         */
        @Override
        public long balance(@NotNull ServerPlayer player) {
            try {
                // These are static API methods, hence the null target. InvocationTargetException
                // is a ReflectiveOperationException, so failures inside Allium also land in the
                // catch.
                Object raw = getWholeBalance.invoke(null, worldRoot, player.getUUID());
                // A result that is not a number reads as a zero balance.
                return raw instanceof Number number ? number.longValue() : 0L;
            } catch (ReflectiveOperationException exception) {
                // A failed read reports 0 rather than propagating.
                return 0L;
            }
        }

        /**
         * @param player the player to debit
         * @param amount whole currency to debit
         * @return whether the withdrawal succeeded
         */
        @Override
        public boolean withdraw(@NotNull ServerPlayer player, long amount) {
            try {
                Object raw = withdrawWhole.invoke(null, worldRoot, player.getUUID(), player.getScoreboardName(), amount);
                // Only a literal TRUE counts as success. A null or any other result means the
                // withdrawal did not happen.
                return Boolean.TRUE.equals(raw);
            } catch (ReflectiveOperationException exception) {
                return false;
            }
        }

        /**
         * @param playerId the player to credit
         * @param amount whole currency to credit
         */
        @Override
        public void deposit(@NotNull UUID playerId, long amount) {
            try {
                ServerPlayer online = server.getPlayerList().getPlayer(playerId);
                // An offline player is credited with a null name.
                String playerName = online != null ? online.getScoreboardName() : null;
                depositWhole.invoke(null, worldRoot, playerId, playerName, amount);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Allium deposit failed", exception);
            }
        }

        /**
         * @param amount whole currency amount to format
         * @return the economy's formatted amount, or a dollar format as fallback
         */
        @Override
        public @NotNull String format(long amount) {
            try {
                Object raw = formatWhole.invoke(null, amount);
                if (raw != null) {
                    return raw.toString();
                }
            } catch (ReflectiveOperationException ignored) {
            }
            // Fallback when Allium gives no result. For example, 1234 formats as "$1,234.00" with
            // US grouping.
            return String.format(Locale.US, "$%,d.00", amount);
        }

        /**
         * @param amount whole currency amount to format
         * @return the formatted amount for chat
         */
        @Override
        public @NotNull String formatChat(long amount) {
            return format(amount);
        }
    }
}
