package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's player list: the players online on a server.
 */
public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    /** Puts a joining player online and into its level. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        ((ServerLevel) player.level()).addFreshEntity(player);
    }

    /** Takes a leaving player offline and out of its level. */
    public void remove(ServerPlayer player) {
        players.remove(player);
        player.discard();
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public @Nullable ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public @Nullable ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getScoreboardName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }
}
