package com.belrovo.protection;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Players who respawned after dying: other players cannot hurt them until they move from the spot
 * of their first tick. Server thread only.
 */
public final class FreshSpawns
{
    // With the spot of their first tick once it is known.
    private final Map<UUID, BlockPoint> spots = new HashMap<>();

    /** Marks the player as just respawned. */
    public void mark(@NotNull UUID player)
    {
        spots.put(player, null);
    }

    /** Whether the player is still fresh, standing at {@code at}; once they have moved, they no longer are. */
    public boolean immune(@NotNull UUID player, @NotNull BlockPoint at)
    {
        if (!spots.containsKey(player))
        {
            return false;
        }
        // The respawn spot is taken at the first tick: when marked, the player has not been placed yet.
        BlockPoint spot = spots.putIfAbsent(player, at);
        if (spot == null || spot.equals(at))
        {
            return true;
        }
        spots.remove(player);
        return false;
    }
}
