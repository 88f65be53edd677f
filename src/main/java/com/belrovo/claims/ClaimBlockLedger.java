package com.belrovo.claims;

import com.belrovo.persistence.ClaimDataSchema;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each player's claim blocks, one JSON file per player, read on first use and written on every
 * change. Each loader subclasses it with Minecraft-typed helpers.
 */
public class ClaimBlockLedger {
    private final int initialClaimBlocks;
    private final Map<UUID, Entitlement> cache = new HashMap<>();
    private @Nullable Path folder;

    /** @param initialClaimBlocks the accrued claim blocks a player starts with */
    public ClaimBlockLedger(int initialClaimBlocks) {
        this.initialClaimBlocks = initialClaimBlocks;
    }

    /** The blocks a player has: accrued by playing, and bonus blocks bought or granted. */
    public record Entitlement(int accrued, int bonus) {
    }

    /** A player's blocks against what their claims use. */
    public record Balance(int accrued, int bonus, int used) {
        /** Blocks left for new or larger claims; negative when claims use more than the player has. */
        public int remaining() {
            // Summed in long, so large accrued and bonus counts saturate instead of wrapping.
            return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, (long) accrued + bonus - used));
        }
    }

    /** Points the ledger at a world's player folder, dropping what was read from the last one. */
    public synchronized void folder(@NotNull Path folder) {
        this.folder = folder;
        cache.clear();
    }

    /** The player's blocks; a player without a file has the starting blocks and no bonus. */
    public synchronized @NotNull Entitlement entitlement(@NotNull UUID player) throws IOException {
        Entitlement entitlement = cache.get(player);
        if (entitlement == null) {
            JsonObject json = ClaimStore.read(file(player));
            entitlement = json == null ? new Entitlement(initialClaimBlocks, 0)
                    : new Entitlement(json.get("accrued").getAsInt(), json.get("bonus").getAsInt());
            cache.put(player, entitlement);
        }
        return entitlement;
    }

    /** The player's balance, counting the area of the top-level, non-admin claims they own. */
    public synchronized @NotNull Balance balance(@NotNull UUID player, @NotNull Collection<ClaimSnapshot> claims)
            throws IOException {
        Entitlement entitlement = entitlement(player);
        long used = 0;
        for (ClaimSnapshot claim : claims) {
            if (claim.parentId() == null && !claim.adminClaim() && player.equals(claim.ownerId())) {
                used += claim.bounds().area();
            }
        }
        return new Balance(entitlement.accrued(), entitlement.bonus(), (int) Math.min(Integer.MAX_VALUE, used));
    }

    /**
     * Adds delta to the bonus blocks and returns the new bonus.
     *
     * @throws ArithmeticException when the bonus would leave the int range
     */
    public synchronized int adjustBonusClaimBlocks(@NotNull UUID player, int delta) throws IOException {
        Entitlement entitlement = entitlement(player);
        int bonus = Math.addExact(entitlement.bonus(), delta);
        store(player, new Entitlement(entitlement.accrued(), bonus));
        return bonus;
    }

    /**
     * Adds delta to the accrued blocks.
     *
     * @throws ArithmeticException when the accrued blocks would leave the int range
     */
    public synchronized void adjustAccruedClaimBlocks(@NotNull UUID player, int delta) throws IOException {
        Entitlement entitlement = entitlement(player);
        store(player, new Entitlement(Math.addExact(entitlement.accrued(), delta), entitlement.bonus()));
    }

    private void store(UUID player, Entitlement entitlement) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("schemaVersion", ClaimDataSchema.CURRENT_VERSION);
        json.addProperty("accrued", entitlement.accrued());
        json.addProperty("bonus", entitlement.bonus());
        // Written before caching, so a failed write leaves the old blocks in force.
        ClaimStore.write(file(player), json);
        cache.put(player, entitlement);
    }

    private Path file(UUID player) throws IOException {
        if (folder == null) throw new IOException("Claim blocks are not loaded yet.");
        return folder.resolve(player + ".json");
    }
}
