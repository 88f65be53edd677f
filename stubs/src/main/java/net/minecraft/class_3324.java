package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's PlayerList: the players online, in joining order.
 */
public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();

    /** ≈getPlayers. */
    public List<class_3222> method_14571() {
        return players;
    }

    /** ≈getPlayer(UUID). */
    public @Nullable class_3222 method_14602(UUID id) {
        // Scans the list in joining order, where the game looks the player up in a UUID map.
        for (class_3222 player : players) {
            if (player.method_5667().equals(id)) {
                return player;
            }
        }
        return null;
    }
}
