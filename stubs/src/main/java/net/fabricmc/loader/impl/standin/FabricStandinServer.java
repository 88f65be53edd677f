package net.fabricmc.loader.impl.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.reazip.economycraft.api.v1.EconomyCraftApi;

import java.io.BufferedReader;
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
import net.minecraft.server.standin.StandinServer;

import org.jetbrains.annotations.Nullable;

/**
 * The stand-in dedicated server for Fabric: loads the mod of the {@code fabric.mod.json} on the
 * class path the way Fabric Loader does, starts a server with an overworld, a nether and an end,
 * and turns console lines into what players do (see {@code help}). The game folder is the current
 * folder or {@code -Dstandin.gameDir}.
 */
public final class FabricStandinServer extends StandinServer<class_3222, class_2338, class_2350> {
    /** Mods whose stand-in can be asked for with {@code -Dstandin.mods=id,...}; the mod then counts as loaded. */
    private static final List<String> OPTIONAL_MODS = List.of("luckperms", "economycraft", "allium");

    private final MinecraftServer server;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private @Nullable LuckPermsStandIn luckPerms;

    private FabricStandinServer(MinecraftServer server) {
        super(server.method_3831());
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
        // These versions are fixed here, whatever game, loader or Fabric API is really on the
        // class path.
        loader.addMod("minecraft", "1.21.11");
        loader.addMod("fabricloader", "0.17.3");
        loader.addMod("fabric-api", "0.139.4+1.21.11");
        for (String id : optionalMods(optionalMods, OPTIONAL_MODS)) {
            loader.addMod(id, "1.0.0");
        }
        Files.createDirectories(loader.getConfigDir());
        loader.install();
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        // Only the main entrypoints run; Fabric Loader on a dedicated server also runs the mod's
        // server entrypoints.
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
        host.serve(in);
    }

    @Override
    protected void registerActions() {
        super.registerActions();
        console.register("console", "console <command without slash>",
                words -> command(null, StandinConsole.rest(words, 0)));
        if (luckPerms != null) {
            console.register("lp", "lp <name> <permission node> <true|false|unset>", words -> luckPerms.set(
                    player(words[0]).method_5667(), words[1], words[2].equals("unset") ? null : Boolean.valueOf(words[2])));
        }
        if (FabricLoader.getInstance().isModLoaded("economycraft")) {
            console.register("money", "money <name> <coins to add>", words -> EconomyCraftApi.get(server).balances()
                    .addMoney(player(words[0]).method_5667(), Long.parseLong(words[1])));
        }
    }

    @Override
    protected class_3222 connect(UUID id, String name, int permissionLevel) {
        class_3218 level = level("overworld");
        class_3222 player = new class_3222(server, level, id, name);
        player.permissionLevel = permissionLevel;
        player.method_5859(0.5, level.method_8624(class_2902.class_2903.field_13202, 0, 0), 0.5);
        server.method_3760().method_14571().add(player);
        level.entities.add(player);
        if (luckPerms != null) {
            luckPerms.online(id, true);
        }
        return player;
    }

    @Override
    protected void loggedIn(class_3222 player) {
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, new PacketSender() {
        }, server);
    }

    @Override
    protected void disconnect(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        server.method_3760().method_14571().remove(player);
        player.method_51469().entities.remove(player);
        if (luckPerms != null) {
            luckPerms.online(player.method_5667(), false);
        }
    }

    @Override
    protected void chat(class_3222 player, String text) {
        broadcast("<" + player.method_5820() + "> " + text);
        ServerMessageEvents.CHAT_MESSAGE.invoker()
                .onChatMessage(new class_7471(text), player, new class_2556.class_7602());
    }

    /** Runs the player's command, or with no player the console's, at level 4. */
    @Override
    protected void command(@Nullable class_3222 player, String line) {
        class_2168 source = new class_2168(server, player, player == null ? 4 : player.permissionLevel);
        execute(dispatcher, line, source, text -> source.method_9213(class_2561.method_43470(text)));
    }

    @Override
    protected void give(class_3222 player, String itemId, int count) {
        class_1792 item = item(itemId);
        class_1799[] slots = player.method_31548().main;
        int slot = player.method_31548().selected();
        // Unlike the game's give, the count is never merged into a matching stack or split by
        // stack size. It all goes into the selected slot if that is empty, else into the first
        // empty main slot. For example, with slot 0 selected and full and slot 1 empty, the loop
        // moves to slot 0, which is full, then to slot 1, which is empty. If every slot is full it
        // throws.
        for (int i = 0; !slots[slot].method_7960(); i++) {
            if (i == slots.length) {
                throw new IllegalArgumentException(player.method_5820() + " has no free slot");
            }
            slot = i;
        }
        slots[slot] = new class_1799(item, count);
        System.out.println("Gave " + count + " " + item + " to " + player.method_5820());
    }

    @Override
    protected void hold(class_3222 player, int slot) {
        player.field_13987.method_12056(new class_2868(slot));
    }

    @Override
    protected void use(class_3222 player, class_2338 pos, class_2350 face) {
        class_3965 hit = new class_3965(class_243.method_24953(pos), face, pos, false);
        class_1269 result = UseBlockCallback.EVENT.invoker()
                .interact(player, player.method_51469(), class_1268.field_5808, hit);
        System.out.println(player.method_5820() + " used " + pos + ": " + result);
        class_1799 stack = player.method_6047();
        // Unlike the game, a PASS result runs no block use and no use of an item that is not a
        // block item; only a block item is placed.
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

    @Override
    protected void useAir(class_3222 player) {
        // Only the callback's result is printed; unlike the game, the item's own use never runs
        // after a PASS.
        class_1269 result = UseItemCallback.EVENT.invoker()
                .interact(player, player.method_51469(), class_1268.field_5808);
        System.out.println(player.method_5820() + " used " + player.method_6047() + ": " + result);
    }

    @Override
    protected void attack(class_3222 player, class_2338 pos, class_2350 face) {
        // Only the result is printed; whatever it is, no mining starts here.
        class_1269 result = AttackBlockCallback.EVENT.invoker().interact(player, player.method_51469(),
                class_1268.field_5808, pos, face);
        System.out.println(player.method_5820() + " attacked " + pos + ": " + result);
    }

    @Override
    protected void breakBlock(class_3222 player, class_2338 pos) {
        class_3218 level = player.method_51469();
        class_2680 state = level.method_8320(pos);
        if (state.method_26215()) {
            throw new IllegalArgumentException("no block at " + pos);
        }
        // Unlike Fabric API, which passes the block entity at the position, these events always
        // get null here, even for a block that has one.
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
    @Override
    protected void place(class_3222 player, String blockId, class_2338 pos) {
        class_1799 stack = new class_1799(item(block(blockId).id), 1);
        player.method_31548().main[player.method_31548().selected()] = stack;
        class_2338 below = pos.method_10086(-1);
        class_3965 onBelow = new class_3965(class_243.method_24953(below), class_2350.field_11036, below, false);
        // The game needs a block to click: over air, which is replaced, the target itself is clicked.
        boolean solidBelow = new class_1750(player, class_1268.field_5808, stack, onBelow).method_8037().equals(pos);
        use(player, solidBelow ? below : pos, class_2350.field_11036);
    }

    @Override
    protected void setBlock(class_2338 pos, String blockId, String world) {
        level(world).method_8652(pos, block(blockId).method_9564(), 3);
    }

    @Override
    /** Sends the move as the client does: a movement packet, here without a new look. */
    protected void move(class_3222 player, double x, double y, double z) {
        player.field_13987.method_12063(new class_2828(x, y, z, player.method_36454(), player.method_36455(), true, false));
    }

    @Override
    protected double[] eye(class_3222 player) {
        class_243 eye = player.method_33571();
        return new double[] {eye.field_1352, eye.field_1351, eye.field_1350};
    }

    @Override
    protected void turn(class_3222 player, float yaw, float pitch) {
        player.field_13987.method_12063(new class_2828(player.method_23317(), player.method_23318(),
                player.method_23321(), yaw, pitch, true, true));
    }

    @Override
    protected void tick() {
        server.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    @Override
    protected void stopping() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
    }

    @Override
    protected void stopped() {
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
    }

    @Override
    protected List<class_3222> players() {
        return server.method_3760().method_14571();
    }

    @Override
    protected String name(class_3222 player) {
        return player.method_5820();
    }

    @Override
    protected void tell(class_3222 player, String text) {
        player.method_64398(class_2561.method_43470(text));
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
        class_2248 block = class_2248.REGISTRY.get(name);
        if (block == null) {
            throw new IllegalArgumentException("unknown block " + name);
        }
        return block;
    }

    @Override
    protected class_2338 pos(int x, int y, int z) {
        return new class_2338(x, y, z);
    }

    @Override
    protected class_2350 face(String name) {
        for (class_2350 face : class_2350.values()) {
            if (face.id.equals(name)) {
                return face;
            }
        }
        throw new IllegalArgumentException("no face " + name);
    }
}
