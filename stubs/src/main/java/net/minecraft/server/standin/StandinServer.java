package net.minecraft.server.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Stand-in for the dedicated server's side of the game that both loaders' stand-in servers share:
 * the console words players act through and how their words are read, the operator list
 * ({@code ops.json}) and user cache ({@code usercache.json}), how a command's errors are shown, and
 * the stop sequence. A loader's host does each action with its own Minecraft names and fires its
 * loader's events.
 *
 * @param <P> the host's player type
 * @param <B> its block position type
 * @param <D> its block face type
 */
public abstract class StandinServer<P, B, D> {
    protected final StandinConsole console = new StandinConsole();
    private final Path directory;

    protected StandinServer(Path directory) {
        this.directory = directory;
    }

    /** The asked-for optional mods, each one a host has a stand-in for; blank names are skipped. */
    protected static List<String> optionalMods(List<String> asked, List<String> known) {
        List<String> mods = new ArrayList<>();
        for (String id : asked) {
            if (!id.isBlank()) {
                if (!known.contains(id)) {
                    throw new IllegalArgumentException("No stand-in for mod " + id);
                }
                mods.add(id);
            }
        }
        return mods;
    }

    /**
     * Runs console lines until {@code stop} or the end of the input, then stops as the game does:
     * stopping, the players leave, stopped.
     */
    protected final void serve(BufferedReader in) throws IOException {
        registerActions();
        System.out.println("Done! Type \"help\" for the console commands.");
        console.run(in);
        stopping();
        for (P player : new ArrayList<>(players())) {
            leave(player);
        }
        stopped();
    }

    /** Registers the words both servers understand; a host adds its own after these. */
    protected void registerActions() {
        console.register("join", "join <name> [op]", words -> join(words[0], words.length > 1 && words[1].equals("op")));
        console.register("leave", "leave <name>", words -> leave(player(words[0])));
        console.register("chat", "chat <name> <text>", words -> chat(player(words[0]), StandinConsole.rest(words, 1)));
        console.register("cmd", "cmd <name> <command without slash>",
                words -> command(player(words[0]), StandinConsole.rest(words, 1)));
        console.register("give", "give <name> <item id> [count]", words -> give(player(words[0]),
                words[1].replaceFirst("^minecraft:", ""), words.length > 2 ? Integer.parseInt(words[2]) : 1));
        console.register("hold", "hold <name> <hotbar slot 0-8>", words -> hold(player(words[0]), slot(words[1])));
        console.register("use", "use <name> <x> <y> <z> [face]", words -> {
            P player = player(words[0]);
            lookAt(player, words);
            use(player, pos(words, 1), face(words, 4));
        });
        console.register("useair", "useair <name>", words -> useAir(player(words[0])));
        console.register("attack", "attack <name> <x> <y> <z> [face]", words -> {
            P player = player(words[0]);
            lookAt(player, words);
            attack(player, pos(words, 1), face(words, 4));
        });
        console.register("break", "break <name> <x> <y> <z>", words -> breakBlock(player(words[0]), pos(words, 1)));
        console.register("place", "place <name> <block id> <x> <y> <z>",
                words -> place(player(words[0]), words[1].replaceFirst("^minecraft:", ""), pos(words, 2)));
        console.register("setblock", "setblock <x> <y> <z> <block id> [world]", words -> setBlock(pos(words, 0),
                words[3].replaceFirst("^minecraft:", ""), words.length > 4 ? words[4] : "overworld"));
        console.register("move", "move <name> <x> <y> <z> [yaw pitch]", words -> {
            P player = player(words[0]);
            move(player, Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            if (words.length > 5) {
                turn(player, Float.parseFloat(words[4]), Float.parseFloat(words[5]));
            }
        });
        console.register("tick", "tick [n]", words -> {
            for (int i = words.length > 0 ? Integer.parseInt(words[0]) : 1; i > 0; i--) {
                tick();
            }
        });
        console.register("stop", "stop", words -> console.stop());
    }

    /** Turns the player to the centre of the block at words 1 to 3, as a client looks at what it clicks. */
    private void lookAt(P player, String[] words) {
        double[] eye = eye(player);
        double dx = Integer.parseInt(words[1]) + 0.5 - eye[0];
        double dy = Integer.parseInt(words[2]) + 0.5 - eye[1];
        double dz = Integer.parseInt(words[3]) + 0.5 - eye[2];
        turn(player, (float) Math.toDegrees(Math.atan2(-dx, dz)), (float) Math.toDegrees(-Math.atan2(dy, Math.hypot(dx, dz))));
    }

    /** Joins as an offline-mode server does: the id from the name, the level from ops.json. */
    private void join(String name, boolean op) throws IOException {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        P player = connect(id, name, opLevel(id, name, op));
        remember(id, name);
        broadcast(name + " joined the game");
        loggedIn(player);
    }

    private void leave(P player) {
        disconnect(player);
        broadcast(name(player) + " left the game");
    }

    /** The player's level in the server's ops.json, as the game keeps operators; op adds them at 4. */
    private int opLevel(UUID id, String name, boolean op) throws IOException {
        Path file = directory.resolve("ops.json");
        JsonArray ops = Files.exists(file) ? JsonParser.parseString(Files.readString(file)).getAsJsonArray() : new JsonArray();
        for (JsonElement entry : ops) {
            if (entry.getAsJsonObject().get("uuid").getAsString().equals(id.toString())) {
                return entry.getAsJsonObject().get("level").getAsInt();
            }
        }
        if (!op) {
            return 0;
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("uuid", id.toString());
        entry.addProperty("name", name);
        entry.addProperty("level", 4);
        entry.addProperty("bypassesPlayerLimit", false);
        ops.add(entry);
        Files.writeString(file, ops.toString());
        return 4;
    }

    /** Keeps the player's name and id in the server's usercache.json, as the game does on join. */
    private void remember(UUID id, String name) throws IOException {
        Path file = directory.resolve("usercache.json");
        JsonArray cache = new JsonArray();
        if (Files.exists(file)) {
            for (JsonElement entry : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
                if (!entry.getAsJsonObject().get("uuid").getAsString().equals(id.toString())) {
                    cache.add(entry);
                }
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("name", name);
        entry.addProperty("uuid", id.toString());
        cache.add(entry);
        Files.writeString(file, cache.toString());
    }

    /** Runs the command as the game does; {@code failure} shows the errors as the game shows them. */
    protected static <S> void execute(CommandDispatcher<S> dispatcher, String line, S source, Consumer<String> failure) {
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException wrong) {
            failure.accept(wrong.getRawMessage().getString());
            if (wrong.getInput() != null && wrong.getCursor() >= 0) {
                int at = Math.min(wrong.getInput().length(), wrong.getCursor());
                failure.accept((at > 10 ? "..." : "") + wrong.getInput().substring(Math.max(0, at - 10)) + "<--[HERE]");
            }
        } catch (RuntimeException unexpected) {
            unexpected.printStackTrace(System.out);
            failure.accept("An unexpected error occurred trying to execute that command");
        }
    }

    /** Prints the line and sends it to every player. */
    protected void broadcast(String text) {
        System.out.println(text);
        players().forEach(player -> tell(player, text));
    }

    protected P player(String name) {
        for (P player : players()) {
            if (name(player).equals(name)) {
                return player;
            }
        }
        throw new IllegalArgumentException("no player " + name + " online");
    }

    private B pos(String[] words, int from) {
        return pos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    /** The face named by the word at the index, up when there is none. */
    private D face(String[] words, int index) {
        return face(words.length > index ? words[index] : "up");
    }

    private static int slot(String word) {
        int slot = Integer.parseInt(word);
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("no hotbar slot " + word);
        }
        return slot;
    }

    protected abstract List<P> players();

    protected abstract String name(P player);

    protected abstract void tell(P player, String text);

    /** Makes the player with the operator level, puts it at the world's spawn and online. */
    protected abstract P connect(UUID id, String name, int permissionLevel) throws IOException;

    /** Fires the loader's join event. */
    protected abstract void loggedIn(P player);

    /** Fires the loader's leave event and takes the player offline. */
    protected abstract void disconnect(P player);

    protected abstract void chat(P player, String text);

    protected abstract void command(P player, String line);

    protected abstract void give(P player, String itemId, int count);

    protected abstract void hold(P player, int slot);

    /** Uses the main hand on the block face: the loader's event, then the held block item places its block. */
    protected abstract void use(P player, B pos, D face);

    protected abstract void useAir(P player);

    protected abstract void attack(P player, B pos, D face);

    protected abstract void breakBlock(P player, B pos);

    /** Puts one of the block in the selected slot and uses it where the block goes. */
    protected abstract void place(P player, String blockId, B pos);

    protected abstract void setBlock(B pos, String blockId, String world);

    protected abstract void move(P player, double x, double y, double z);

    protected abstract void turn(P player, float yaw, float pitch);

    /** The player's eye position: x, y, z. */
    protected abstract double[] eye(P player);

    /** Runs one server tick and fires the loader's end-of-tick event. */
    protected abstract void tick();

    /** Fires the loader's stopping event. */
    protected abstract void stopping();

    /** Fires the loader's stopped event. */
    protected abstract void stopped();

    protected abstract B pos(int x, int y, int z);

    /** The face with the lower-case name, such as {@code up}. */
    protected abstract D face(String name);
}
