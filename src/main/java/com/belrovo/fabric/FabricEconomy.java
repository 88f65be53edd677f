/*
 * Picks the economy mod that backs claim-block trades and wraps it behind FabricEconomyProvider.
 * provider builds a new wrapper on every call and tries EconomyCraft before Allium. It returns
 * null when neither mod is loaded or when every loaded one fails to construct. EconomyCraft is
 * called through its Java API, while Allium's static methods are looked up by name once per
 * wrapper and then invoked reflectively.
 */
package com.belrovo.fabric;

import com.reazip.economycraft.api.v1.EconomyCraftApi;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Resolves the Fabric claim-block economy backend.
 */
final class FabricEconomy {

    private static final @NotNull String ECONOMYCRAFT_MOD_ID = "economycraft";
    private static final @NotNull String ALLIUM_MOD_ID = "allium";
    /**
     * Loaded with Class.forName, so a missing class shows up as a ReflectiveOperationException
     * from the AlliumProvider constructor and is handled in provider.
     */
    private static final @NotNull String ALLIUM_ECONOMY_API =
            "codes.castled.allium.portable.AlliumEconomyApi";

    private final @NotNull Logger logger;
    /**
     * Each flag is set on its backend's first failure, so later failures of that backend are not
     * logged again for the life of this object.
     */
    private volatile boolean loggedEconomyCraftUnavailable;
    private volatile boolean loggedAlliumUnavailable;

    FabricEconomy(@NotNull Logger logger) {
        this.logger = logger;
    }

    /**
     * Creates the detected economy provider for the given server, or null when none is present.
     *
     * @param server the live server
     * @return the provider, or null when no supported economy is installed
     */
    @Nullable FabricEconomyProvider provider(@NotNull MinecraftServer server) {
        if (ModPlatform.current().isModLoaded(ECONOMYCRAFT_MOD_ID)) {
            // Catching Throwable also covers linkage errors thrown while touching EconomyCraftApi,
            // so the Allium branch can still be tried afterwards.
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
        // Reached only when EconomyCraft is not loaded or its wrapper failed; if both mods are
        // loaded and EconomyCraft works, Allium is never used.
        if (ModPlatform.current().isModLoaded(ALLIUM_MOD_ID)) {
            try {
                return new AlliumProvider(server);
            } catch (Throwable throwable) {
                if (!loggedAlliumUnavailable) {
                    loggedAlliumUnavailable = true;
                    logger.warn("Allium is present but its native economy API could not be used for claim-block economy: {}",
                            throwable.toString());
                }
            }
        }
        return null;
    }

    /** EconomyCraft, through its Java API. */
    private static final class EconomyCraftProvider implements FabricEconomyProvider {

        private final @NotNull EconomyCraftApi api;

        private EconomyCraftProvider(@NotNull MinecraftServer server) {
            // Any failure of EconomyCraftApi.get happens here, during construction, so provider
            // catches it before a trade starts.
            this.api = EconomyCraftApi.get(server);
        }

        @Override
        public @NotNull String name() {
            return "EconomyCraft";
        }

        @Override
        public long balance(@NotNull class_3222 player) {
            return api.balances().getBalance(player.method_5667());
        }

        @Override
        public boolean withdraw(@NotNull class_3222 player, long amount) {
            // Success comes from the result's successful() flag; on false the buy command grants
            // no blocks.
            return api.balances().removeMoney(player.method_5667(), amount).successful();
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
            // Any Throwable from formatMoneyChat, including a method absent at run time, falls
            // back to the plain formatMoney text.
            try {
                return api.formatMoneyChat(amount);
            } catch (Throwable ignored) {
                return api.formatMoney(amount);
            }
        }
    }

    /** Allium, called reflectively so its absence is harmless at runtime. */
    private static final class AlliumProvider implements FabricEconomyProvider {

        private final @NotNull MinecraftServer server;
        private final @NotNull Path worldRoot;
        /**
         * Each lookup is a static method, which is why every invoke below passes null as the
         * receiver.
         */
        private final @NotNull Method getWholeBalance;
        private final @NotNull Method withdrawWhole;
        private final @NotNull Method depositWhole;
        private final @NotNull Method formatWhole;

        private AlliumProvider(@NotNull MinecraftServer server) throws ReflectiveOperationException {
            this.server = server;
            // This Path is read once and passed as the first argument of every Allium call.
            this.worldRoot = server.method_27050(class_5218.field_24188);
            // A missing class or method throws here and aborts construction. Parameter types must
            // match exactly, for example long.class rather than Long.class.
            Class<?> apiClass = Class.forName(ALLIUM_ECONOMY_API);
            this.getWholeBalance = apiClass.getMethod("getWholeBalance", Path.class, UUID.class);
            this.withdrawWhole = apiClass.getMethod("withdrawWhole", Path.class, UUID.class, String.class, long.class);
            this.depositWhole = apiClass.getMethod("depositWhole", Path.class, UUID.class, String.class, long.class);
            this.formatWhole = apiClass.getMethod("formatWhole", long.class);
        }

        @Override
        public @NotNull String name() {
            return "Allium";
        }

        @Override
        public long balance(@NotNull class_3222 player) {
            try {
                Object raw = getWholeBalance.invoke(null, worldRoot, player.method_5667());
                // A null or non-Number result reads as 0. An exception thrown inside Allium
                // arrives as InvocationTargetException, a ReflectiveOperationException, so it also
                // yields 0.
                return raw instanceof Number number ? number.longValue() : 0L;
            } catch (ReflectiveOperationException exception) {
                return 0L;
            }
        }

        @Override
        public boolean withdraw(@NotNull class_3222 player, long amount) {
            try {
                Object raw = withdrawWhole.invoke(null, worldRoot, player.method_5667(), player.method_5820(), amount);
                // Only Boolean.TRUE counts as success; null or any other value reports a failed
                // withdrawal.
                return Boolean.TRUE.equals(raw);
            } catch (ReflectiveOperationException exception) {
                return false;
            }
        }

        @Override
        public void deposit(@NotNull UUID playerId, long amount) {
            try {
                class_3222 online = server.method_3760().method_14602(playerId);
                // A name is passed only when method_14602 finds this UUID; otherwise Allium
                // receives null as the name.
                String lastKnownName = online != null ? online.method_5820() : null;
                depositWhole.invoke(null, worldRoot, playerId, lastKnownName, amount);
            } catch (ReflectiveOperationException exception) {
                // Deposit failures are rethrown unchecked, so the caller can tell the amount was not added.
                throw new IllegalStateException("Allium deposit failed", exception);
            }
        }

        @Override
        public @NotNull String format(long amount) {
            try {
                Object raw = formatWhole.invoke(null, amount);
                if (raw != null) {
                    return raw.toString();
                }
            } catch (ReflectiveOperationException ignored) {
                // Fall back below.
            }
            // Used when Allium returns null or the call fails: US grouping with a fixed .00, so
            // 1234567 becomes $1,234,567.00 whatever the server locale.
            return String.format(Locale.US, "$%,d.00", amount);
        }

        @Override
        public @NotNull String formatChat(long amount) {
            // Chat text is the same as format's output, including its fallback.
            return format(amount);
        }
    }
}
