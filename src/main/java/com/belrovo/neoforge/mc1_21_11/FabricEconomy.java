/*
 * Chooses which installed economy mod backs the claim-block economy and wraps it behind
 * FabricEconomyProvider. provider tries EconomyCraft first through its compiled API, then Allium
 * through reflection, and returns null when neither is loaded or usable. Each failed attempt is
 * logged at most once per FabricEconomy instance, tracked by the two flags, so repeated calls do
 * not flood the log. The Allium adapter passes the world's root folder to every call and turns
 * reflection failures into zero balances, refused withdrawals, a thrown exception on deposit or a
 * fallback format.
 */
package com.belrovo.neoforge.mc1_21_11;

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

final class FabricEconomy {

    private static final String ECONOMYCRAFT_MOD_ID = "economycraft";
    private static final String ALLIUM_MOD_ID = "allium";
    private static final String ALLIUM_ECONOMY_API = "codes.castled.allium.portable.AlliumEconomyApi";

    @NotNull private final Logger logger;
    /**
     * Volatile so a flag set on one thread is seen by later calls on others; each flag is set
     * before its first warning and never reset.
     */
    private volatile boolean loggedEconomyCraftUnavailable;
    private volatile boolean loggedAlliumUnavailable;

    FabricEconomy(@NotNull Logger logger) {
        this.logger = logger;
    }

    @Nullable
    FabricEconomyProvider provider(@NotNull MinecraftServer server) {
        // When EconomyCraft is loaded but fails, control falls through to the Allium check instead
        // of returning, so Allium can still serve.
        if (ModPlatform.current().isModLoaded(ECONOMYCRAFT_MOD_ID)) {
            try {
                return new EconomyCraftProvider(server);
            } catch (Throwable throwable) {
                if (!loggedEconomyCraftUnavailable) {
                    loggedEconomyCraftUnavailable = true;
                    logger.warn("EconomyCraft is present but its API could not be used for claim-block economy: {}",
                            throwable.toString());
                }
            }
        }

        if (ModPlatform.current().isModLoaded(ALLIUM_MOD_ID)) {
            try {
                // Allium's class and methods are resolved in the constructor, so a missing class
                // or method surfaces here as a ReflectiveOperationException and is logged.
                return new AlliumProvider(server);
            } catch (Throwable throwable) {
                if (!loggedAlliumUnavailable) {
                    loggedAlliumUnavailable = true;
                    logger.warn("Allium is present but its native economy API could not be used for claim-block economy: {}",
                            throwable.toString());
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Thin adapter that delegates every call to the EconomyCraft API obtained for this server at
     * construction.
     */
    private static final class EconomyCraftProvider implements FabricEconomyProvider {

        @NotNull private final EconomyCraftApi api;

        private EconomyCraftProvider(@NotNull MinecraftServer server) {
            this.api = EconomyCraftApi.get(server);
        }

        @Override
        public @NotNull String name() {
            return "EconomyCraft";
        }

        @Override
        public long balance(@NotNull ServerPlayer player) {
            return api.balances().getBalance(player.getUUID());
        }

        @Override
        public boolean withdraw(@NotNull ServerPlayer player, long amount) {
            // Success is whatever the API's result reports; this adapter adds no balance check of
            // its own.
            return api.balances().removeMoney(player.getUUID(), amount).successful();
        }

        @Override
        public void deposit(@NotNull UUID playerId, long amount) {
            api.balances().addMoney(playerId, amount);
        }

        @Override
        public @NotNull String format(long amount) {
            return api.formatMoney(amount);
        }

        @Override
        public @NotNull String formatChat(long amount) {
            // Any failure of the chat formatter, including the method being absent at runtime,
            // falls back to the plain format.
            try {
                return api.formatMoneyChat(amount);
            } catch (Throwable ignored) {
                return api.formatMoney(amount);
            }
        }
    }

    /**
     * Calls Allium's static economy methods reflectively, so this class needs no compile-time
     * Allium dependency.
     */
    private static final class AlliumProvider implements FabricEconomyProvider {

        @NotNull private final MinecraftServer server;
        @NotNull private final Path worldRoot;
        @NotNull private final Method getWholeBalance;
        @NotNull private final Method withdrawWhole;
        @NotNull private final Method depositWhole;
        @NotNull private final Method formatWhole;

        private AlliumProvider(@NotNull MinecraftServer server) throws ReflectiveOperationException {
            this.server = server;
            this.worldRoot = server.getWorldPath(LevelResource.ROOT);
            Class<?> apiClass = Class.forName(ALLIUM_ECONOMY_API);
            this.getWholeBalance = apiClass.getMethod("getWholeBalance", Path.class, UUID.class);
            this.withdrawWhole = apiClass.getMethod("withdrawWhole", Path.class, UUID.class, String.class, long.class);
            this.depositWhole = apiClass.getMethod("depositWhole", Path.class, UUID.class, String.class, long.class);
            // Looking up all four methods in advance makes the constructor fail as a whole, so a
            // provider is never built with only some methods available.
            this.formatWhole = apiClass.getMethod("formatWhole", long.class);
        }

        @Override
        public @NotNull String name() {
            return "Allium";
        }

        @Override
        public long balance(@NotNull ServerPlayer player) {
            try {
                // invoke with a null target calls the method statically; InvocationTargetException
                // is a ReflectiveOperationException, so an exception thrown inside Allium also
                // yields 0 here.
                Object raw = getWholeBalance.invoke(null, worldRoot, player.getUUID());
                // Any non-numeric result, including null, counts as a zero balance.
                return raw instanceof Number number ? number.longValue() : 0L;
            } catch (ReflectiveOperationException exception) {
                return 0L;
            }
        }

        @Override
        public boolean withdraw(@NotNull ServerPlayer player, long amount) {
            try {
                Object raw = withdrawWhole.invoke(null, worldRoot, player.getUUID(), player.getScoreboardName(), amount);
                // Only an actual Boolean true counts as a successful withdrawal; null or any other
                // value is a refusal.
                return Boolean.TRUE.equals(raw);
            } catch (ReflectiveOperationException exception) {
                return false;
            }
        }

        @Override
        public void deposit(@NotNull UUID playerId, long amount) {
            try {
                // The name is looked up only for online players, so a deposit to an offline player
                // passes a null name.
                ServerPlayer online = server.getPlayerList().getPlayer(playerId);
                String playerName = online != null ? online.getScoreboardName() : null;
                // Failures are rethrown unchecked, so the caller can tell the amount was not added.
                depositWhole.invoke(null, worldRoot, playerId, playerName, amount);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Allium deposit failed", exception);
            }
        }

        @Override
        public @NotNull String format(long amount) {
            try {
                Object raw = formatWhole.invoke(null, amount);
                // A null result from Allium also falls through to the fallback below.
                if (raw != null) return raw.toString();
            } catch (ReflectiveOperationException ignored) {
                // Fall through to a locale-independent fallback.
            }
            // Locale.US fixes comma grouping and a dot before the cents, so 1234567 renders as
            // $1,234,567.00 whatever the server locale.
            return String.format(Locale.US, "$%,d.00", amount);
        }

        @Override
        public @NotNull String formatChat(long amount) {
            // Chat text is identical to format, including the same fallback.
            return format(amount);
        }
    }
}
