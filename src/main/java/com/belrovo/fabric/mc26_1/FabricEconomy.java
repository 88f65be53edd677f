/*
 * Chooses a claim-block economy backend and wraps it behind FabricEconomyProvider. provider tries
 * EconomyCraft first, and tries Allium only if EconomyCraft is absent or its provider cannot be
 * built. It returns null when neither works. Each call builds a fresh provider object, while each
 * FabricEconomy instance logs each backend's failure only once through its two flags. EconomyCraft
 * is called through its typed API, and Allium is reached by reflection against a world-directory
 * path.
 */
package com.belrovo.fabric.mc26_1;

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
 * Optional economy bridge using EconomyCraft or, failing that, Allium, whichever is loaded.
 */
final class FabricEconomy
{
    private static final String ECONOMYCRAFT_MOD_ID = "economycraft";

    private static final String ALLIUM_MOD_ID = "allium";

    private static final String ALLIUM_ECONOMY_API = "codes.castled.allium.portable.AlliumEconomyApi";

    private final @NotNull Logger logger;

    /**
     * Set after the first warning so that repeated failing lookups do not log again; volatile
     * makes the change visible across server threads.
     */
    private volatile boolean loggedEconomyCraftUnavailable;

    private volatile boolean loggedAlliumUnavailable;

    FabricEconomy(@NotNull final Logger logger)
    {
        this.logger = logger;
    }

    @Nullable FabricEconomyProvider provider(@NotNull final MinecraftServer server)
    {
        if (ModPlatform.current().isModLoaded(ECONOMYCRAFT_MOD_ID))
        {
            try
            {
                return new EconomyCraftProvider(server);
            }
            catch (Throwable throwable)
            {
                // Throwable is caught, not just Exception, so linkage errors from a missing or
                // mismatched API class also fall through to the next backend instead of escaping.
                if (!loggedEconomyCraftUnavailable)
                {
                    loggedEconomyCraftUnavailable = true;
                    logger.warn("EconomyCraft is present but its API could not be used for claim-block economy: {}", throwable.toString());
                }
            }
        }

        if (ModPlatform.current().isModLoaded(ALLIUM_MOD_ID))
        {
            try
            {
                return new AlliumProvider(server);
            }
            catch (Throwable throwable)
            {
                if (!loggedAlliumUnavailable)
                {
                    loggedAlliumUnavailable = true;
                    logger.warn("Allium is present but its native economy API could not be used for claim-block economy: {}", throwable.toString());
                }
            }
        }

        // Null means no usable economy, and callers must handle it.
        return null;
    }

    private static final class EconomyCraftProvider implements FabricEconomyProvider
    {
        private final @NotNull EconomyCraftApi api;

        private EconomyCraftProvider(@NotNull final MinecraftServer server)
        {
            // Obtained once per provider; a failure here is what provider catches and logs.
            this.api = EconomyCraftApi.get(server);
        }

        @Override
        public @NotNull String name()
        {
            return "EconomyCraft";
        }

        @Override
        public long balance(@NotNull final ServerPlayer player)
        {
            return api.balances().getBalance(player.getUUID());
        }

        @Override
        public boolean withdraw(@NotNull final ServerPlayer player, final long amount)
        {
            // Only the result's success flag is returned, so a removal the API reports as
            // unsuccessful yields false rather than an exception.
            return api.balances().removeMoney(player.getUUID(), amount).successful();
        }

        @Override
        public void deposit(@NotNull final UUID playerId, final long amount)
        {
            api.balances().addMoney(playerId, amount);
        }

        @Override
        public @NotNull String format(final long amount)
        {
            return api.formatMoney(amount);
        }

        @Override
        public @NotNull String formatChat(final long amount)
        {
            try
            {
                // If the chat formatter cannot be called, even because of a linkage error, the
                // plain formatter is used instead.
                return api.formatMoneyChat(amount);
            }
            catch (Throwable ignored)
            {
                return api.formatMoney(amount);
            }
        }
    }

    /**
     * Whole-currency bridge to Allium's {@code AlliumEconomyApi} facade, called reflectively. Allium addresses
     * banks by a world-directory {@code Path}, which is resolved once at creation from the server's
     * {@code LevelResource.ROOT}.
     */
    private static final class AlliumProvider implements FabricEconomyProvider
    {
        private final @NotNull MinecraftServer server;

        private final @NotNull Path worldRoot;

        private final @NotNull Method getWholeBalance;

        private final @NotNull Method withdrawWhole;

        private final @NotNull Method depositWhole;

        private final @NotNull Method formatWhole;

        /**
         * Every method is looked up here, so a missing class or signature fails construction and
         * provider falls back to the next option instead of failing on first use. The methods are
         * later invoked with a null target, which works only for static methods.
         */
        private AlliumProvider(@NotNull final MinecraftServer server) throws ReflectiveOperationException
        {
            this.server = server;
            this.worldRoot = server.getWorldPath(LevelResource.ROOT);
            final Class<?> apiClass = Class.forName(ALLIUM_ECONOMY_API);
            this.getWholeBalance = apiClass.getMethod("getWholeBalance", Path.class, UUID.class);
            this.withdrawWhole = apiClass.getMethod("withdrawWhole", Path.class, UUID.class, String.class, long.class);
            this.depositWhole = apiClass.getMethod("depositWhole", Path.class, UUID.class, String.class, long.class);
            this.formatWhole = apiClass.getMethod("formatWhole", long.class);
        }

        @Override
        public @NotNull String name()
        {
            return "Allium";
        }

        @Override
        public long balance(@NotNull final ServerPlayer player)
        {
            try
            {
                final Object raw = getWholeBalance.invoke(null, worldRoot, player.getUUID());
                // InvocationTargetException is a ReflectiveOperationException, so an exception
                // thrown inside Allium also yields 0 here; a null or non-numeric result yields 0
                // too.
                return raw instanceof final Number number ? number.longValue() : 0L;
            }
            catch (ReflectiveOperationException exception)
            {
                return 0L;
            }
        }

        @Override
        public boolean withdraw(@NotNull final ServerPlayer player, final long amount)
        {
            try
            {
                final Object raw = withdrawWhole.invoke(null, worldRoot, player.getUUID(), player.getScoreboardName(), amount);
                // Only a Boolean TRUE result counts as success; null or any other value means the
                // withdrawal failed.
                return Boolean.TRUE.equals(raw);
            }
            catch (ReflectiveOperationException exception)
            {
                return false;
            }
        }

        @Override
        public void deposit(@NotNull final UUID playerId, final long amount)
        {
            try
            {
                final ServerPlayer online = server.getPlayerList().getPlayer(playerId);
                // Deposits may target offline players, who get a null name because only the online
                // player list is consulted.
                final String playerName = online != null ? online.getScoreboardName() : null;
                depositWhole.invoke(null, worldRoot, playerId, playerName, amount);
            }
            catch (ReflectiveOperationException exception)
            {
                // Deposit failures are passed on to the caller.
                throw new IllegalStateException("Allium deposit of " + amount + " to " + playerId + " failed", exception);
            }
        }

        @Override
        public @NotNull String format(final long amount)
        {
            try
            {
                final Object raw = formatWhole.invoke(null, amount);
                if (raw != null)
                    return raw.toString();
            }
            catch (ReflectiveOperationException ignored)
            {
                // Fall through to plain formatting.
            }
            // Used when formatting fails or returns null; for example, 1234567 becomes
            // "$1,234,567.00", with US grouping regardless of the server locale.
            return String.format(Locale.US, "$%,d.00", amount);
        }

        @Override
        public @NotNull String formatChat(final long amount)
        {
            // Chat text uses the same formatting as format, including its fallback.
            return format(amount);
        }
    }
}
