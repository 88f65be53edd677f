package codes.castled.allium.portable;

import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Allium mod's portable economy API, which the mod reaches by reflection: whole
 * coin balances per world folder and player, kept in memory for as long as the server runs.
 */
public final class AlliumEconomyApi {
    private static final Map<Path, Map<UUID, Long>> WORLDS = new ConcurrentHashMap<>();

    private AlliumEconomyApi() {
    }

    private static Map<UUID, Long> accounts(Path worldRoot) {
        return WORLDS.computeIfAbsent(worldRoot.toAbsolutePath().normalize(), ignored -> new ConcurrentHashMap<>());
    }

    public static Number getWholeBalance(Path worldRoot, UUID player) {
        return accounts(worldRoot).getOrDefault(player, 0L);
    }

    /** Takes the amount only when the player has it all. */
    public static Boolean withdrawWhole(Path worldRoot, UUID player, String name, long amount) {
        boolean[] taken = {false};
        accounts(worldRoot).compute(player, (id, balance) -> {
            long current = balance == null ? 0L : balance;
            taken[0] = amount >= 0 && current >= amount;
            return taken[0] ? current - amount : current;
        });
        return taken[0];
    }

    public static void depositWhole(Path worldRoot, UUID player, String name, long amount) {
        accounts(worldRoot).merge(player, amount, Long::sum);
    }

    public static Object formatWhole(long amount) {
        return amount + (amount == 1 ? " coin" : " coins");
    }
}
