package net.fabricmc.loader.impl.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.reazip.economycraft.api.v1.EconomyCraftApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.EventFactory;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.luckperms.standin.LuckPermsStandIn;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_238;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2828;
import net.minecraft.class_2868;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_7157;
import net.minecraft.class_7471;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.standin.StandinConsole;

import org.jetbrains.annotations.Nullable;

/**
 * The stand-in dedicated server for Fabric: loads the mod of the {@code fabric.mod.json} on the
 * class path the way Fabric Loader does, starts a server with an overworld, a nether and an end,
 * and turns console lines into what players do (see {@code help}). The game folder is the current
 * folder or {@code -Dstandin.gameDir}.
 */
public final class FabricStandinServer {
    /** Mods whose stand-in can be asked for with {@code -Dstandin.mods=id,...}; the mod then counts as loaded. */
    private static final List<String> OPTIONAL_MODS = List.of("luckperms", "economycraft", "allium");

    private final MinecraftServer server;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final StandinConsole console = new StandinConsole();
    private @Nullable LuckPermsStandIn luckPerms;

    private FabricStandinServer(MinecraftServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        run(Path.of(System.getProperty("standin.gameDir", ".")),
                List.of(System.getProperty("standin.mods", "").split(",")),
                new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        // As the game process ends, so do the threads the mod left running.
        System.exit(0);
    }

    /**
     * Loads the mod, starts the server and runs console lines until {@code stop} or the end of the
     * input; then the server stops. Each run starts with no event listeners, as a new process would.
     */
    public static void run(Path gameDir, List<String> optionalMods, BufferedReader in) throws Exception {
        // Loads the block constants, which fill the block registry.
        Class.forName(class_2246.class.getName());
        EventFactory.clearAll();
        gameDir = gameDir.toAbsolutePath().normalize();
        JsonObject mod;
        try (InputStream json = ClassLoader.getSystemResourceAsStream("fabric.mod.json")) {
            if (json == null) {
                throw new IllegalStateException("No fabric.mod.json on the class path");
            }
            mod = JsonParser.parseReader(new InputStreamReader(json, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        StandinLoader loader = new StandinLoader(gameDir);
        loader.addMod(mod.get("id").getAsString(), mod.get("version").getAsString());
        loader.addMod("minecraft", "1.21.11");
        loader.addMod("fabricloader", "0.17.3");
        loader.addMod("fabric-api", "0.139.4+1.21.11");
        for (String id : optionalMods) {
            if (!id.isBlank()) {
                if (!OPTIONAL_MODS.contains(id)) {
                    throw new IllegalArgumentException("No stand-in for mod " + id);
                }
                loader.addMod(id, "1.0.0");
            }
        }
        Files.createDirectories(loader.getConfigDir());
        loader.install();
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        for (JsonElement entry : entrypoints != null && entrypoints.has("main")
                ? entrypoints.getAsJsonArray("main") : new JsonArray()) {
            String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString()
                    : entry.getAsString();
            ((ModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitialize();
        }

        MinecraftServer server = new MinecraftServer(gameDir);
        server.levels.put(class_1937.field_25179, new class_3218(server, class_1937.field_25179, "plains"));
        server.levels.put(class_1937.field_25180, new class_3218(server, class_1937.field_25180, "nether_wastes"));
        server.levels.put(class_1937.field_25181, new class_3218(server, class_1937.field_25181, "the_end"));
        FabricStandinServer host = new FabricStandinServer(server);
        if (loader.isModLoaded("luckperms")) {
            host.luckPerms = LuckPermsStandIn.start();
        }
        CommandRegistrationCallback.EVENT.invoker().register(host.dispatcher, new class_7157() {
        }, class_2170.class_5364.field_25421);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        host.registerActions();
        System.out.println("Done! Type \"help\" for the console commands.");
        host.console.run(in);
        host.stop();
    }

    private void registerActions() {
        console.register("join", "join <name> [op]",
                words -> join(words[0], words.length > 1 && words[1].equals("op")));
        console.register("leave", "leave <name>", words -> leave(player(words[0])));
        console.register("chat", "chat <name> <text>", words -> chat(player(words[0]), StandinConsole.rest(words, 1)));
        console.register("cmd", "cmd <name> <command without slash>",
                words -> command(player(words[0]), StandinConsole.rest(words, 1)));
        console.register("give", "give <name> <item id> [count]",
                words -> give(player(words[0]), words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1));
        console.register("hold", "hold <name> <hotbar slot 0-8>",
                words -> player(words[0]).field_13987.method_12056(new class_2868(slot(words[1]))));
        console.register("use", "use <name> <x> <y> <z> [face]",
                words -> use(player(words[0]), pos(words, 1), face(words, 4)));
        console.register("useair", "useair <name>", words -> useAir(player(words[0])));
        console.register("attack", "attack <name> <x> <y> <z> [face]",
                words -> attack(player(words[0]), pos(words, 1), face(words, 4)));
        console.register("break", "break <name> <x> <y> <z>", words -> breakBlock(player(words[0]), pos(words, 1)));
        console.register("place", "place <name> <block id> <x> <y> <z>",
                words -> place(player(words[0]), block(words[1]), pos(words, 2)));
        console.register("setblock", "setblock <x> <y> <z> <block id> [world]",
                words -> level(words.length > 4 ? words[4] : "overworld")
                        .method_8652(pos(words, 0), block(words[3]).method_9564(), 3));
        console.register("move", "move <name> <x> <y> <z> [yaw pitch]", words -> move(player(words[0]), words));
        console.register("tick", "tick [n]", words -> tick(words.length > 0 ? Integer.parseInt(words[0]) : 1));
        console.register("stop", "stop", words -> console.stop());
        if (luckPerms != null) {
            console.register("lp", "lp <name> <permission node> <true|false|unset>", words -> luckPerms.set(
                    player(words[0]).method_5667(), words[1], words[2].equals("unset") ? null : Boolean.valueOf(words[2])));
        }
        if (FabricLoader.getInstance().isModLoaded("economycraft")) {
            console.register("money", "money <name> <coins to add>", words -> EconomyCraftApi.get(server).balances()
                    .addMoney(player(words[0]).method_5667(), Long.parseLong(words[1])));
        }
    }

    private void join(String name, boolean op) throws IOException {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3218 level = level("overworld");
        class_3222 player = new class_3222(server, level, id, name);
        player.permissionLevel = opLevel(player, op);
        remember(player);
        player.method_5859(0.5, level.method_8624(class_2902.class_2903.field_13202, 0, 0), 0.5);
        server.method_3760().method_14571().add(player);
        level.entities.add(player);
        if (luckPerms != null) {
            luckPerms.online(id, true);
        }
        broadcast(name + " joined the game");
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, new PacketSender() {
        }, server);
    }

    /** The player's level in the server's ops.json, as the game keeps operators; op adds them at 4. */
    private int opLevel(class_3222 player, boolean op) throws IOException {
        Path file = server.method_3831().resolve("ops.json");
        JsonArray ops = Files.exists(file)
                ? JsonParser.parseString(Files.readString(file)).getAsJsonArray() : new JsonArray();
        for (JsonElement entry : ops) {
            if (entry.getAsJsonObject().get("uuid").getAsString().equals(player.method_5667().toString())) {
                return entry.getAsJsonObject().get("level").getAsInt();
            }
        }
        if (!op) {
            return 0;
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("uuid", player.method_5667().toString());
        entry.addProperty("name", player.method_5820());
        entry.addProperty("level", 4);
        entry.addProperty("bypassesPlayerLimit", false);
        ops.add(entry);
        Files.writeString(file, ops.toString());
        return 4;
    }

    /** Keeps the player's name and id in the server's usercache.json, as the game does on join. */
    private void remember(class_3222 player) throws IOException {
        Path file = server.method_3831().resolve("usercache.json");
        JsonArray cache = new JsonArray();
        if (Files.exists(file)) {
            for (JsonElement entry : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
                if (!entry.getAsJsonObject().get("uuid").getAsString().equals(player.method_5667().toString())) {
                    cache.add(entry);
                }
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("name", player.method_5820());
        entry.addProperty("uuid", player.method_5667().toString());
        cache.add(entry);
        Files.writeString(file, cache.toString());
    }

    private void leave(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        server.method_3760().method_14571().remove(player);
        player.method_51469().entities.remove(player);
        if (luckPerms != null) {
            luckPerms.online(player.method_5667(), false);
        }
        broadcast(player.method_5820() + " left the game");
    }

    private void chat(class_3222 player, String text) {
        broadcast("<" + player.method_5820() + "> " + text);
        ServerMessageEvents.CHAT_MESSAGE.invoker()
                .onChatMessage(new class_7471(text), player, new class_2556.class_7602());
    }

    /** Runs the command as the game does, with errors shown as the game shows them. */
    private void command(class_3222 player, String line) {
        class_2168 source = new class_2168(server, player, player.permissionLevel);
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException wrong) {
            source.method_9213(class_2561.method_43470(wrong.getRawMessage().getString()));
            if (wrong.getInput() != null && wrong.getCursor() >= 0) {
                int at = Math.min(wrong.getInput().length(), wrong.getCursor());
                source.method_9213(class_2561.method_43470((at > 10 ? "..." : "")
                        + wrong.getInput().substring(Math.max(0, at - 10)) + "<--[HERE]"));
            }
        } catch (RuntimeException failure) {
            failure.printStackTrace(System.out);
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
        }
    }

    private void give(class_3222 player, String itemId, int count) {
        class_1792 item = item(itemId.replaceFirst("^minecraft:", ""));
        class_1799[] slots = player.method_31548().main;
        int slot = player.method_31548().selected();
        for (int i = 0; !slots[slot].method_7960(); i++) {
            if (i == slots.length) {
                throw new IllegalArgumentException(player.method_5820() + " has no free slot");
            }
            slot = i;
        }
        slots[slot] = new class_1799(item, count);
        System.out.println("Gave " + count + " " + item + " to " + player.method_5820());
    }

    /** Uses the main hand on the block face: the callback, then the held block item places its block. */
    private void use(class_3222 player, class_2338 pos, class_2350 face) {
        class_3965 hit = new class_3965(class_243.method_24953(pos), face, pos, false);
        class_1269 result = UseBlockCallback.EVENT.invoker()
                .interact(player, player.method_51469(), class_1268.field_5808, hit);
        System.out.println(player.method_5820() + " used " + pos + ": " + result);
        class_1799 stack = player.method_6047();
        if (result != class_1269.field_5811 || !(stack.method_7909() instanceof class_1747 item)) {
            return;
        }
        class_1750 context = new class_1750(player, class_1268.field_5808, stack, hit);
        class_2338 at = context.method_8037();
        class_2680 state = item.method_7711().method_9605(context);
        class_3218 level = player.method_51469();
        // As in the game, a solid block is not placed into an entity.
        if (state == null || !context.method_7716() || state.method_51367() && !level.method_8333(null,
                new class_238(at.method_10263(), at.method_10264(), at.method_10260(), at.method_10263() + 1,
                        at.method_10264() + 1, at.method_10260() + 1), entity -> true).isEmpty()) {
            return;
        }
        level.method_8652(at, state, 11);
        if (!player.method_31549().field_7477) {
            stack.count--;
        }
        System.out.println(player.method_5820() + " placed " + state + " at " + at);
    }

    private void useAir(class_3222 player) {
        class_1269 result = UseItemCallback.EVENT.invoker()
                .interact(player, player.method_51469(), class_1268.field_5808);
        System.out.println(player.method_5820() + " used " + player.method_6047() + ": " + result);
    }

    private void attack(class_3222 player, class_2338 pos, class_2350 face) {
        class_1269 result = AttackBlockCallback.EVENT.invoker().interact(player, player.method_51469(),
                class_1268.field_5808, pos, face);
        System.out.println(player.method_5820() + " attacked " + pos + ": " + result);
    }

    private void breakBlock(class_3222 player, class_2338 pos) {
        class_3218 level = player.method_51469();
        class_2680 state = level.method_8320(pos);
        if (state.method_26215()) {
            throw new IllegalArgumentException("no block at " + pos);
        }
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, null)) {
            PlayerBlockBreakEvents.CANCELED.invoker().onBlockBreakCanceled(level, player, pos, state, null);
            System.out.println(player.method_5820() + " could not break " + state + " at " + pos);
            return;
        }
        level.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, null);
        System.out.println(player.method_5820() + " broke " + state + " at " + pos);
    }

    /** Puts one of the block in the selected slot and uses it on the top face of the block below. */
    private void place(class_3222 player, class_2248 block, class_2338 pos) {
        class_1799 stack = new class_1799(item(block.id), 1);
        player.method_31548().main[player.method_31548().selected()] = stack;
        class_2338 below = pos.method_10086(-1);
        class_3965 onBelow = new class_3965(class_243.method_24953(below), class_2350.field_11036, below, false);
        // The game needs a block to click: over air, which is replaced, the target itself is clicked.
        boolean solidBelow = new class_1750(player, class_1268.field_5808, stack, onBelow).method_8037().equals(pos);
        use(player, solidBelow ? below : pos, class_2350.field_11036);
    }

    /** Sends the move as the client does, with look angles only when given. */
    private void move(class_3222 player, String[] words) {
        boolean look = words.length > 5;
        player.field_13987.method_12063(new class_2828(Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                Double.parseDouble(words[3]), look ? Float.parseFloat(words[4]) : 0, look ? Float.parseFloat(words[5]) : 0,
                true, look));
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        }
    }

    /** Stops as the game does: stopping, the players leave, stopped. */
    private void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        for (class_3222 player : server.method_3760().method_14571().toArray(new class_3222[0])) {
            leave(player);
        }
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
    }

    private void broadcast(String text) {
        System.out.println(text);
        server.method_3760().method_14571().forEach(player -> player.method_64398(class_2561.method_43470(text)));
    }

    private class_3222 player(String name) {
        for (class_3222 player : server.method_3760().method_14571()) {
            if (player.method_5820().equals(name)) {
                return player;
            }
        }
        throw new IllegalArgumentException("no player " + name + " online");
    }

    private class_3218 level(String name) {
        for (class_3218 level : server.method_3738()) {
            if (level.toString().equals(name) || level.method_27983().method_29177().method_12832().equals(name)) {
                return level;
            }
        }
        throw new IllegalArgumentException("no world " + name);
    }

    /** The item of the id; knowing no item list, the stand-in makes one when first asked, a block's for a block. */
    private static class_1792 item(String id) {
        class_1792 item = class_1792.REGISTRY.get(id);
        class_2248 block = class_2248.REGISTRY.get(id);
        return item != null ? item : block == null ? new class_1792(id) : new class_1747(block);
    }

    private static class_2248 block(String name) {
        class_2248 block = class_2248.REGISTRY.get(name.replaceFirst("^minecraft:", ""));
        if (block == null) {
            throw new IllegalArgumentException("unknown block " + name);
        }
        return block;
    }

    private static class_2338 pos(String[] words, int from) {
        return new class_2338(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]),
                Integer.parseInt(words[from + 2]));
    }

    /** The face named by the word at the index, up when there is none. */
    private static class_2350 face(String[] words, int index) {
        String name = words.length > index ? words[index] : "up";
        for (class_2350 face : class_2350.values()) {
            if (face.id.equals(name)) {
                return face;
            }
        }
        throw new IllegalArgumentException("no face " + name);
    }

    private static int slot(String word) {
        int slot = Integer.parseInt(word);
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("no hotbar slot " + word);
        }
        return slot;
    }
}
