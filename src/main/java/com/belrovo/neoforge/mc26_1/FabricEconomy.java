/*
 * Picks the economy backend for claim-block trades each time provider() is called, rather than
 * caching one. EconomyCraft is tried first and Allium second, and null is returned when neither
 * works. Each backend is used only if its mod is loaded and its adapter constructs without
 * throwing. Both adapters implement FabricEconomyProvider, so callers use either one the same way.
 * A backend's construction failure is logged once per FabricEconomy instance, using the two
 * volatile flags.
 */
package com.belrovo.neoforge.mc26_1;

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

/** Builds the claim-block economy provider for the server's installed economy mod, if any. */
final class FabricEconomy {
    /**
     * These mod ids are only checked with isModLoaded. A loaded mod is still skipped if its
     * adapter constructor throws.
     */
    private static final String ECONOMYCRAFT_MOD_ID = "economycraft";
    private static final String ALLIUM_MOD_ID = "allium";
    /**
     * This name is resolved at run time with Class.forName, so this class compiles and loads
     * without Allium on the classpath.
     */
    private static final String ALLIUM_ECONOMY_API = "codes.castled.allium.portable.AlliumEconomyApi";

    @NotNull
    private final Logger logger;
    /**
     * Each flag is set when the first warning for its backend is logged. This keeps the warning
     * from repeating on every command, since provider() runs once per command.
     */
    private volatile boolean loggedEconomyCraftUnavailable;
    private volatile boolean loggedAlliumUnavailable;

    FabricEconomy(@NotNull Logger logger) {
        this.logger = logger;
    }

    /** Returns the first usable economy provider, or {@code null} if none is installed or usable. */
    @Nullable
    FabricEconomyProvider provider(@NotNull MinecraftServer server) {
        // The order sets the priority. If both mods are loaded and EconomyCraft's adapter builds,
        // Allium is never tried.
        if (ModPlatform.current().isModLoaded(ECONOMYCRAFT_MOD_ID)) {
            try {
                return new EconomyCraftProvider(server);
            } catch (Throwable throwable) {
                if (!loggedEconomyCraftUnavailable) {
                    loggedEconomyCraftUnavailable = true;
                    logger.warn("EconomyCraft is present but its API could not be used for claim-block economy: {}", throwable.toString());
                }
            }
        }

        // Allium's economy API is reached reflectively.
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

        // Null is returned when neither mod is loaded or both adapters failed to build.
        return null;
    }

    /** Adapter for EconomyCraft's API. */
    private static final class EconomyCraftProvider implements FabricEconomyProvider {
        @NotNull private final EconomyCraftApi api;

        private EconomyCraftProvider(@NotNull MinecraftServer server) {
            // The API handle is fetched once per adapter. Because provider() builds a new adapter
            // on each call, it is fetched again for every command.
            this.api = EconomyCraftApi.get(server);
        }

        @Override
        @NotNull
        public String name() {
            return "EconomyCraft";
        }

        @Override
        public long balance(@NotNull ServerPlayer player) {
            return api.balances().getBalance(player.getUUID());
        }

        @Override
        public boolean withdraw(@NotNull ServerPlayer player, long amount) {
            // Success comes from the result's successful() flag. This method does no balance check
            // of its own.
            return api.balances().removeMoney(player.getUUID(), amount).successful();
        }

        @Override
        public void deposit(@NotNull UUID playerId, long amount) {
            api.balances().addMoney(playerId, amount);
        }

        @Override
        @NotNull
        public String format(long amount) {
            return api.formatMoney(amount);
        }

        @Override
        @NotNull
        public String formatChat(long amount) {
            // The chat-specific formatter is tried first. Any Throwable from it falls back to the
            // plain format, so chat text is produced whenever formatMoney works.
            try {
                return api.formatMoneyChat(amount);
            } catch (Throwable ignored) {
                return api.formatMoney(amount);
            }
        }
    }

    /**
     * Allium's economy accessors, looked up reflectively once against the world root. Amounts are whole
     * currency units; if any accessor is missing, construction fails and this provider is not used.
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
            // The world root is computed once and passed as the first argument to every Allium
            // balance, withdraw and deposit call.
            this.worldRoot = server.getWorldPath(LevelResource.ROOT);

            Class<?> apiClass = Class.forName(ALLIUM_ECONOMY_API);
            this.getWholeBalance = apiClass.getMethod("getWholeBalance", Path.class, UUID.class);
            this.withdrawWhole = apiClass.getMethod("withdrawWhole", Path.class, UUID.class, String.class, long.class);
            this.depositWhole = apiClass.getMethod("depositWhole", Path.class, UUID.class, String.class, long.class);
            // getMethod finds only public methods with exactly these parameter types. If any of
            // the four is missing, the exception leaves the constructor, and provider() logs it
            // and skips Allium.
            this.formatWhole = apiClass.getMethod("formatWhole", long.class);
        }

        @Override
        @NotNull
        public String name() {
            return "Allium";
        }

        @Override
        public long balance(@NotNull ServerPlayer player) {
            try {
                // A null receiver means these accessors are invoked as static methods.
                Object raw = getWholeBalance.invoke(null, worldRoot, player.getUUID());
                // A non-Number result, including null, reads as 0, and so does a reflection
                // failure. The buy command's balance check then treats the player as having no
                // money.
                return raw instanceof Number number ? number.longValue() : 0L;
            } catch (ReflectiveOperationException exception) {
                return 0L;
            }
        }

        @Override
        public boolean withdraw(@NotNull ServerPlayer player, long amount) {
            try {
                Object raw = withdrawWhole.invoke(
                    null, worldRoot, player.getUUID(), player.getScoreboardName(), amount
                );
                // Only a Boolean.TRUE result counts as success. Any other value, or a reflection
                // failure, is reported as a refused withdrawal.
                return Boolean.TRUE.equals(raw);
            } catch (ReflectiveOperationException exception) {
                return false;
            }
        }

        @Override
        public void deposit(@NotNull UUID playerId, long amount) {
            try {
                // The scoreboard name is passed only when the recipient is online; an offline
                // recipient gets null. Deposits are keyed by UUID, so they can go to offline
                // players.
                ServerPlayer online = server.getPlayerList().getPlayer(playerId);
                String playerName = online != null ? online.getScoreboardName() : null;
                depositWhole.invoke(null, worldRoot, playerId, playerName, amount);
            } catch (ReflectiveOperationException exception) {
                // Unlike the other Allium calls, a deposit failure is rethrown as an unchecked
                // exception instead of being swallowed, so it reaches the caller.
                throw new IllegalStateException("Allium deposit failed", exception);
            }
        }

        @Override
        @NotNull
        public String format(long amount) {
            try {
                Object raw = formatWhole.invoke(null, amount);
                if (raw != null) return raw.toString();
            } catch (ReflectiveOperationException ignored) {
            }
            // This fallback is used when formatWhole fails or returns null. For example, 1234
            // becomes "$1,234.00". Locale.US fixes the grouping separator as a comma.
            return String.format(Locale.US, "$%,d.00", amount);
        }

        @Override
        @NotNull
        public String formatChat(long amount) {
            // Allium has no separate chat form here, so chat text matches format().
            return format(amount);
        }
    }
}
