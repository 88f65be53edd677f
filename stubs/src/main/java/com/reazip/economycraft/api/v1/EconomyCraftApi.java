package com.reazip.economycraft.api.v1;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for the EconomyCraft mod's API: one account book per server, in whole coins, kept in
 * memory for as long as the server runs.
 */
public final class EconomyCraftApi {
    private static final Map<MinecraftServer, EconomyCraftApi> BY_SERVER = new WeakHashMap<>();

    private final Balances balances = new Balances();

    private EconomyCraftApi() {
    }

    public static synchronized EconomyCraftApi get(MinecraftServer server) {
        return BY_SERVER.computeIfAbsent(server, ignored -> new EconomyCraftApi());
    }

    public Balances balances() {
        return balances;
    }

    public String formatMoney(long amount) {
        return String.format("%,d coins", amount);
    }

    /** Chat and plain text read the same here. */
    public String formatMoneyChat(long amount) {
        return formatMoney(amount);
    }

    /** Every player's balance; a player never seen has nothing. */
    public static final class Balances {
        private final Map<UUID, Long> accounts = new ConcurrentHashMap<>();

        public long getBalance(UUID player) {
            return accounts.getOrDefault(player, 0L);
        }

        /** Takes the amount only when the player has it all. */
        public Result removeMoney(UUID player, long amount) {
            boolean[] taken = {false};
            accounts.compute(player, (id, balance) -> {
                long current = balance == null ? 0L : balance;
                taken[0] = amount >= 0 && current >= amount;
                return taken[0] ? current - amount : current;
            });
            return new Result(taken[0]);
        }

        public void addMoney(UUID player, long amount) {
            accounts.merge(player, amount, Long::sum);
        }
    }

    /** Whether a withdrawal went through. */
    public record Result(boolean successful) {
    }
}
