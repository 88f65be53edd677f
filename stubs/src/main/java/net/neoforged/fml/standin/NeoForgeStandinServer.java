package net.neoforged.fml.standin;

import com.mojang.brigadier.CommandDispatcher;
import com.reazip.economycraft.api.v1.EconomyCraftApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.standin.StandinServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.VersionInfo;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Stand-in for the NeoForge dedicated server: loads the mod as FML does (the mod id from the
 * {@code META-INF/neoforge.mods.toml} on the class path, then the class annotated {@code @Mod} with
 * that id among the classes beside it, read without loading them), starts a server with an
 * overworld, a nether and an end, and turns console lines into what players do (see {@code help}),
 * posting on {@link NeoForge#EVENT_BUS} the events the game posts. The game folder is the current
 * folder or {@code -Dstandin.gameDir}; the Minecraft version is the one FML was launched with
 * ({@link FMLLoader}).
 */
public final class NeoForgeStandinServer extends StandinServer<ServerPlayer, BlockPos, Direction> {
    /** Mods whose stand-in can be asked for with {@code -Dstandin.mods=id,...}; the mod then counts as loaded. */
    private static final List<String> OPTIONAL_MODS = List.of("economycraft", "allium");

    private final MinecraftServer server;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    private NeoForgeStandinServer(MinecraftServer server) {
        super(server.getServerDirectory());
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        run(Path.of(System.getProperty("standin.gameDir", ".")), FMLLoader.getCurrent().getVersionInfo().mcVersion(),
                List.of(System.getProperty("standin.mods", "").split(",")),
                new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        // As the game process ends, so do the threads the mod left running.
        System.exit(0);
    }

    /**
     * Loads the mod for the Minecraft version, starts the server and runs console lines until
     * {@code stop} or the end of the input; then the server stops. Each run starts on a new event
     * bus, as a new process would.
     */
    public static void run(Path gameDir, String minecraftVersion, List<String> mods, BufferedReader in) throws Exception {
        // Loads the block and item constants, which fill their registries.
        Class.forName(Blocks.class.getName());
        Class.forName(Items.class.getName());
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        gameDir = gameDir.toAbsolutePath().normalize();
        FMLLoader.setCurrent(new FMLLoader(new VersionInfo(minecraftVersion)));
        FMLPaths.loadAbsolutePaths(gameDir);
        URL found = ClassLoader.getSystemResource("META-INF/neoforge.mods.toml");
        if (found == null) {
            throw new IllegalStateException("No META-INF/neoforge.mods.toml on the class path");
        }
        URI uri = found.toURI();
        Path toml;
        try {
            toml = Path.of(uri);
        } catch (FileSystemNotFoundException closed) {
            // The mod is a jar: it is opened once, and stays open as FML keeps its mod files.
            FileSystems.newFileSystem(uri, Map.of());
            toml = Path.of(uri);
        }
        Matcher modId = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(toml));
        if (!modId.find()) {
            throw new IllegalStateException("No modId in " + uri);
        }
        List<String> loaded = new ArrayList<>(List.of(modId.group(1), "minecraft", "neoforge"));
        loaded.addAll(optionalMods(mods, OPTIONAL_MODS));
        ModList.of(loaded);
        try {
            Class.forName(modClass(toml.getParent().getParent(), modId.group(1))).getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException failure) {
            // As FML does, the mod's own error is what the start reports.
            throw failure.getCause() instanceof Exception cause ? cause : failure;
        }

        MinecraftServer server = new MinecraftServer(gameDir);
        server.serverLevels.put(Level.OVERWORLD, new ServerLevel(server, Level.OVERWORLD));
        server.serverLevels.put(Level.NETHER, new ServerLevel(server, Level.NETHER));
        server.serverLevels.put(Level.END, new ServerLevel(server, Level.END));
        NeoForgeStandinServer host = new NeoForgeStandinServer(server);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(host.dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        host.serve(in);
    }

    /** The class annotated {@code @Mod(modId)} under the root, read as FML's scan reads classes: without loading them. */
    private static String modClass(Path root, String modId) throws IOException {
        List<Path> classes;
        try (Stream<Path> files = Files.walk(root)) {
            classes = files.filter(file -> file.toString().endsWith(".class")).toList();
        }
        String mod = Type.getDescriptor(Mod.class);
        for (Path file : classes) {
            boolean[] annotated = {false};
            ClassReader reader = new ClassReader(Files.readAllBytes(file));
            reader.accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    return !descriptor.equals(mod) ? null : new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            annotated[0] |= name.equals("value") && value.equals(modId);
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
            if (annotated[0]) {
                return reader.getClassName().replace('/', '.');
            }
        }
        throw new IllegalStateException("No class annotated @Mod(\"" + modId + "\") in " + root);
    }

    @Override
    protected void registerActions() {
        super.registerActions();
        if (ModList.get().isLoaded("economycraft")) {
            console.register("money", "money <name> <coins to add>", words -> EconomyCraftApi.get(server).balances()
                    .addMoney(player(words[0]).getUUID(), Long.parseLong(words[1])));
        }
    }

    @Override
    protected ServerPlayer connect(UUID id, String name, int permissionLevel) {
        ServerLevel level = level("overworld");
        ServerPlayer player = new ServerPlayer(level, id, name);
        player.setPermissionLevel(permissionLevel);
        player.setPos(0.5, level.getHeight(Heightmap.Types.WORLD_SURFACE, 0, 0), 0.5);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    @Override
    protected void loggedIn(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    @Override
    protected void disconnect(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().remove(player);
    }

    /** The line is sent only if no listener cancels it, as NeoForge's chat event allows. */
    @Override
    protected void chat(ServerPlayer player, String text) {
        if (!NeoForge.EVENT_BUS.post(new ServerChatEvent(player, text, Component.literal(text))).isCanceled()) {
            broadcast("<" + player.getScoreboardName() + "> " + text);
        }
    }

    @Override
    protected void command(ServerPlayer player, String line) {
        CommandSourceStack source = player.createCommandSourceStack();
        execute(dispatcher, line, source, text -> source.sendSystemMessage(Component.literal(text)));
    }

    @Override
    protected void give(ServerPlayer player, String itemId, int count) {
        Item item = item(itemId);
        Inventory inventory = player.getInventory();
        int slot = inventory.getSelectedSlot();
        for (int i = 0; !inventory.getItem(slot).isEmpty(); i++) {
            if (i == 36) {
                throw new IllegalArgumentException(player.getScoreboardName() + " has no free slot");
            }
            slot = i;
        }
        inventory.setItem(slot, new ItemStack(item, count));
        System.out.println("Gave " + count + " " + item + " to " + player.getScoreboardName());
    }

    @Override
    protected void hold(ServerPlayer player, int slot) {
        player.getInventory().setSelectedSlot(slot);
    }

    @Override
    protected void use(ServerPlayer player, BlockPos pos, Direction face) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, hit));
        System.out.println(player.getScoreboardName() + " used " + pos + ": " + result(event));
        ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (event.isCanceled() || !(stack.getItem() instanceof BlockItem item)) {
            return;
        }
        BlockPlaceContext context = new BlockPlaceContext(player, InteractionHand.MAIN_HAND, stack, hit);
        BlockPos at = context.getClickedPos();
        BlockState state = item.getBlock().getStateForPlacement(context);
        ServerLevel level = (ServerLevel) player.level();
        // As in the game, a solid block is not placed into an entity.
        if (state == null || !level.getBlockState(at).canBeReplaced() || state.isSolid() && !level.getEntities(null,
                new AABB(at.getX(), at.getY(), at.getZ(), at.getX() + 1, at.getY() + 1, at.getZ() + 1),
                entity -> true).isEmpty()) {
            return;
        }
        level.setBlock(at, state, 11);
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        System.out.println(player.getScoreboardName() + " placed " + state + " at " + at);
    }

    @Override
    protected void useAir(ServerPlayer player) {
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND));
        System.out.println(player.getScoreboardName() + " used " + player.getItemInHand(InteractionHand.MAIN_HAND)
                + ": " + result(event));
    }

    @Override
    protected void attack(ServerPlayer player, BlockPos pos, Direction face) {
        boolean canceled = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, face,
                PlayerInteractEvent.LeftClickBlock.Action.START)).isCanceled();
        System.out.println(player.getScoreboardName() + " attacked " + pos + ": " + (canceled ? "canceled" : "allowed"));
    }

    @Override
    protected void breakBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = (ServerLevel) player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            throw new IllegalArgumentException("no block at " + pos);
        }
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            System.out.println(player.getScoreboardName() + " could not break " + state + " at " + pos);
            return;
        }
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        System.out.println(player.getScoreboardName() + " broke " + state + " at " + pos);
    }

    /** Puts one of the block in the selected slot and uses it on the top face of the block below. */
    @Override
    protected void place(ServerPlayer player, String blockId, BlockPos pos) {
        ItemStack stack = new ItemStack(block(blockId), 1);
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), stack);
        BlockPos below = pos.relative(Direction.DOWN, 1);
        BlockHitResult onBelow = new BlockHitResult(Vec3.atCenterOf(below), Direction.UP, below, false);
        // The game needs a block to click: over air, which is replaced, the target itself is clicked.
        boolean solidBelow = new BlockPlaceContext(player, InteractionHand.MAIN_HAND, stack, onBelow)
                .getClickedPos().equals(pos);
        use(player, solidBelow ? below : pos, Direction.UP);
    }

    @Override
    protected void setBlock(BlockPos pos, String blockId, String world) {
        level(world).setBlock(pos, block(blockId).defaultBlockState(), 3);
    }

    /** Sends the move as the client does: a movement packet, here without a new look. */
    @Override
    protected void move(ServerPlayer player, double x, double y, double z) {
        player.connection.handleMovePlayer(new ServerboundMovePlayerPacket.Pos(x, y, z, true, false));
    }

    @Override
    protected double[] eye(ServerPlayer player) {
        return new double[] {player.getX(), player.getY() + player.getBbHeight() * 0.85, player.getZ()};
    }

    @Override
    protected void turn(ServerPlayer player, float yaw, float pitch) {
        player.connection.handleMovePlayer(new ServerboundMovePlayerPacket.PosRot(player.getX(), player.getY(),
                player.getZ(), yaw, pitch, true, false));
    }

    @Override
    protected void tick() {
        server.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
    }

    @Override
    protected void stopping() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    @Override
    protected void stopped() {
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    @Override
    protected List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers();
    }

    @Override
    protected String name(ServerPlayer player) {
        return player.getScoreboardName();
    }

    @Override
    protected void tell(ServerPlayer player, String text) {
        player.sendSystemMessage(Component.literal(text));
    }

    @Override
    protected BlockPos pos(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }

    @Override
    protected Direction face(String name) {
        for (Direction face : Direction.values()) {
            if (face.name().toLowerCase(Locale.ROOT).equals(name)) {
                return face;
            }
        }
        throw new IllegalArgumentException("no face " + name);
    }

    /** What the game reports for the click: the canceling listener's result, else a pass on to vanilla. */
    private static InteractionResult result(PlayerInteractEvent event) {
        return ((ICancellableEvent) event).isCanceled() ? event.getCancellationResult() : InteractionResult.PASS;
    }

    private ServerLevel level(String name) {
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().identifier().getPath().equals(name)) {
                return level;
            }
        }
        throw new IllegalArgumentException("no world " + name);
    }

    /** The item of the id; knowing no item list, the stand-in makes one when first asked, a block's for a block. */
    private static Item item(String id) {
        Item item = Item.REGISTRY.get(id);
        Block block = Block.REGISTRY.get(id);
        return item != null ? item : block != null ? block.asItem() : new Item(id);
    }

    private static Block block(String name) {
        Block block = Block.REGISTRY.get(name);
        if (block == null) {
            throw new IllegalArgumentException("unknown block " + name);
        }
        return block;
    }
}
