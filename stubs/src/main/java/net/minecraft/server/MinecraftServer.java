package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1255;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Stand-in for Minecraft's MinecraftServer: the server directory, the player list, the levels and
 * the tick loop with its task queue. One class serves the intermediary-named and the Mojang-named
 * stand-ins, since intermediary keeps this class's name. Both share the directory, the thread, the
 * task queue and the tick loop; the players and levels are kept once per naming, as their types
 * differ, and a host fills the one its loader's tree uses.
 */
public class MinecraftServer extends class_1255 {
    /** The levels by dimension key. */
    public final Map<class_5321<class_1937>, class_3218> levels = new LinkedHashMap<>();
    /** The Mojang-named levels by dimension key. */
    public final Map<ResourceKey<Level>, ServerLevel> serverLevels = new LinkedHashMap<>();
    private final Path directory;
    private final class_3324 players = new class_3324();
    private final PlayerList playerList = new PlayerList();
    private int tickCount;

    public MinecraftServer(Path directory) {
        this.directory = directory;
    }

    /** ≈getPlayerList. */
    public class_3324 method_3760() {
        return players;
    }

    /** ≈getAllLevels. */
    public Iterable<class_3218> method_3738() {
        return levels.values();
    }

    /** ≈getServerDirectory. */
    public Path method_3831() {
        return directory;
    }

    /** ≈getWorldPath: the resource inside the world folder, {@code world}. */
    public Path method_27050(class_5218 resource) {
        return directory.resolve("world").resolve(resource.path).normalize();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return serverLevels.values();
    }

    public Path getServerDirectory() {
        return directory;
    }

    /** The resource inside the world folder, as {@link #method_27050}. */
    public Path getWorldPath(LevelResource resource) {
        return directory.resolve("world").resolve(resource.getId()).normalize();
    }

    public boolean isSameThread() {
        return method_18854();
    }

    /** Runs one tick: the queued tasks; the host fires its loader's tick events after. */
    public void tick() {
        tickCount++;
        runTasks();
    }

    /** ≈getTickCount: the number of ticks run so far. */
    public int method_3780() {
        return tickCount;
    }
}
