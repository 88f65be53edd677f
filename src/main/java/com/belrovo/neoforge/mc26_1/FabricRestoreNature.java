/*
 * Switches players into restore-nature modes by command and, when a restore runs for a clicked
 * spot or a claim, reshapes the terrain in a box toward a natural look. Block states in the box
 * are copied into a 3D array on the server thread. A fixed chain of static passes then rewrites
 * only that array on a background thread, and the result is written back on the server thread
 * wherever it differs from the live world. The outermost ring of columns in the array is read as
 * neighbour context but never changed or written, and unless the run is aggressive, writes and
 * entity removals skip any position inside a claim.
 */
package com.belrovo.neoforge.mc26_1;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.messages.MessageKey;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.BeaconBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BrewingStandBlock;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.CauldronBlock;
import net.minecraft.world.level.block.CeilingHangingSignBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.CraftingTableBlock;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.DropperBlock;
import net.minecraft.world.level.block.EnchantingTableBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.ObserverBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SpawnerBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.WallHangingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.WebBlock;
import net.minecraft.world.level.block.WoolCarpetBlock;
import net.minecraft.world.level.block.piston.MovingPistonBlock;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonHeadBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

final class FabricRestoreNature {

    /**
     * Radius used by the basic and aggressive modes; with no border ring added in restoreAt, a
     * radius of 5 gives an 11x11 snapshot whose inner 9x9 columns are changed.
     */
    private static final int DEFAULT_RESTORE_RADIUS = 5;
    /**
     * Fill mode falls back to this radius when no argument is given, the argument is not a number,
     * or the player has no stored entry; explicit values are clamped to the range defined by the
     * next two constants.
     */
    private static final int DEFAULT_FILL_RADIUS = 2;
    private static final int MIN_FILL_RADIUS = 1;
    private static final int MAX_FILL_RADIUS = 10;
    /**
     * Shared by every setBlock call in this class, so restored terrain and blocks cleared around
     * players and animals are updated in the same way.
     */
    private static final int BLOCK_UPDATE_FLAGS = 3;

    private final FabricClaimRepository claims;
    private final FabricFakeBlockVisualization visualization;
    private final FabricDenialFeedback feedback;
    private final FabricClaimModes modes;
    private final FabricSettings settings;
    private final Logger logger;
    /**
     * Per-player fill radius written by restoreFill, read by restoreAt and removed by clear; a
     * concurrent map because restore work is spread across threads.
     */
    private final Map<UUID, Integer> fillRadii = new ConcurrentHashMap<>();

    FabricRestoreNature(
            @NotNull FabricClaimRepository claims,
            @NotNull FabricFakeBlockVisualization visualization,
            @NotNull FabricDenialFeedback feedback,
            @NotNull FabricClaimModes modes,
            @NotNull FabricSettings settings,
            @NotNull Logger logger
    ) {
        this.claims = claims;
        this.visualization = visualization;
        this.feedback = feedback;
        this.modes = modes;
        this.settings = settings;
        this.logger = logger;
    }

    /**
     * Hooks disconnects so that a leaving player's stored fill radius and restore mode do not
     * carry over.
     */
    void register() {
        ModPlatform.current().onPlayerDisconnect((player, server) -> clear(player.getUUID()));
    }

    /**
     * Only a restore-nature mode is reset to BASIC; any other mode the player holds is left in
     * place, while the fill radius entry is dropped in every case.
     */
    void clear(@NotNull UUID playerId) {
        fillRadii.remove(playerId);
        FabricClaimModes.Mode current = modes.mode(playerId);
        if (current.isRestoreNature()) {
            modes.set(playerId, FabricClaimModes.Mode.BASIC);
        }
    }

    /**
     * Every path returns true, including when the sender is not a player, so the command always
     * counts as handled and any denial feedback is left to the sender helpers.
     */
    boolean restoreCommand(@NotNull FabricCommandSender sender, @NotNull String[] args) {
        ServerPlayer player = sender.requirePlayer();
        if (player == null) {
            return true;
        }
        if (args.length > 0) {
            // Lower-casing with the root locale makes the choice case-insensitive, so "Fill" and
            // "FILL" both select fill mode.
            String mode = args[0].toLowerCase(Locale.ROOT);
            switch (mode) {
                case "aggressive" -> {
                    return restoreAggressive(sender, tail(args));
                }
                case "fill" -> {
                    return restoreFill(sender, tail(args));
                }
                // Any other first word, such as "now", falls back to the plain mode with that word
                // dropped; restoreNature does not read its arguments.
                default -> {
                    return restoreNature(sender, tail(args));
                }
            }
        }
        return restoreNature(sender, args);
    }

    /**
     * Only switches the player into the plain restore mode and confirms it; the actual restore
     * happens later in restoreAt, with the mode passed in by the caller.
     */
    boolean restoreNature(@NotNull FabricCommandSender sender, @NotNull String[] args) {
        ServerPlayer player = sender.requirePlayer();
        if (player == null) {
            return true;
        }
        if (!sender.checkPermission("griefprevention.restorenature")) {
            return true;
        }
        modes.set(player.getUUID(), FabricClaimModes.Mode.RESTORE_NATURE);
        sender.send(FabricDenialFeedback.TextMode.SUCCESS, MessageKey.RESTORE_NATURE_ACTIVATE);
        return true;
    }

    /**
     * Uses the aggressive permission and mode, which later widen the set of blocks removed and
     * lift the claim check when writing.
     */
    boolean restoreAggressive(@NotNull FabricCommandSender sender, @NotNull String[] args) {
        ServerPlayer player = sender.requirePlayer();
        if (player == null) {
            return true;
        }
        if (!sender.checkPermission("griefprevention.restorenatureaggressive")) {
            return true;
        }
        modes.set(player.getUUID(), FabricClaimModes.Mode.RESTORE_NATURE_AGGRESSIVE);
        sender.send(FabricDenialFeedback.TextMode.SUCCESS, MessageKey.RESTORE_NATURE_AGGRESSIVE_ACTIVATE);
        return true;
    }

    /**
     * The fill mode needs the same permission as aggressive mode, but in restoreAt it keeps the
     * non-aggressive block lists and claim skipping; it differs from plain mode only in its
     * radius.
     */
    boolean restoreFill(@NotNull FabricCommandSender sender, @NotNull String[] args) {
        ServerPlayer player = sender.requirePlayer();
        if (player == null) {
            return true;
        }
        if (!sender.checkPermission("griefprevention.restorenatureaggressive")) {
            return true;
        }
        int radius = DEFAULT_FILL_RADIUS;
        if (args.length > 0) {
            try {
                // Clamped to [1, 10]: "15" becomes 10, "0" and "-3" become 1. Text such as "abc"
                // or a value too large for an int throws NumberFormatException and gives 2.
                radius = Math.max(MIN_FILL_RADIUS, Math.min(MAX_FILL_RADIUS, Integer.parseInt(args[0])));
            } catch (NumberFormatException ignored) {
                radius = DEFAULT_FILL_RADIUS;
            }
        }
        // The radius is stored before the mode is switched, so a restore triggered in fill mode
        // finds a radius for this player.
        fillRadii.put(player.getUUID(), radius);
        modes.set(player.getUUID(), FabricClaimModes.Mode.RESTORE_NATURE_FILL);
        sender.send(FabricDenialFeedback.TextMode.SUCCESS, MessageKey.FILL_MODE_ACTIVE, String.valueOf(radius));
        return true;
    }

    /**
     * Drops the sub-command word: ["fill", "4"] becomes ["4"], while ["fill"] or an empty array
     * gives an empty array.
     */
    private static String[] tail(String[] args) {
        return args.length <= 1 ? new String[0] : Arrays.copyOfRange(args, 1, args.length);
    }

    /**
     * Restores the area of a claim, with no player to notify and in non-aggressive mode; admin
     * claims are never restored.
     */
    void restoreClaim(@NotNull ServerLevel level, @NotNull ClaimSnapshot claim, long delayTicks) {
        if (claim.adminClaim()) {
            return;
        }
        ClaimBounds bounds = claim.bounds();
        int width = bounds.xLength();
        int height = bounds.zLength();
        int area = bounds.area();
        // Claims are skipped when larger than 10000 blocks or wider than 250 on either axis:
        // 100x100 (area 10000) passes, 101x100 (area 10100) is skipped, and 251x39 is skipped by
        // width although its area is 9789.
        if (area > 10000 || width > 250 || height > 250) {
            return;
        }
        // The delay runs on a timer thread, then hands the work to the server's executor because
        // restoreArea reads the level; 20 ticks gives a delay of 1000 ms.
        if (delayTicks > 0) {
            // One server tick is 50 ms.
            CompletableFuture.delayedExecutor(delayTicks * 50, TimeUnit.MILLISECONDS)
                    .execute(() -> level.getServer().execute(() -> restoreArea(level, bounds, false, null)));
        } else {
            // A zero or negative delay still queues the work on the server executor instead of
            // running it inline.
            level.getServer().execute(() -> restoreArea(level, bounds, false, null));
        }
    }

    /**
     * Same snapshot, process and apply chain as restoreAt, but sized from claim bounds plus a
     * one-block ring and limited in height to 15 below sea level.
     */
    private void restoreArea(
            @NotNull ServerLevel level,
            @NotNull ClaimBounds bounds,
            boolean aggressive,
            @Nullable ServerPlayer notify
    ) {
        // The extra block on each side becomes the read-only ring: a claim spanning x 10..19 gives
        // minX 9, maxX 20, sizeX 12, and the changed array indices 1..10 map back to world x
        // 10..19.
        int minX = bounds.minX() - 1;
        int maxX = bounds.maxX() + 1;
        int minZ = bounds.minZ() - 1;
        int maxZ = bounds.maxZ() + 1;
        // With a sea level of 63, minY is 48 unless the world floor is higher; array index y
        // covers world minY + y, up to maxY minus one.
        int minY = Math.max(level.getMinY(), level.getSeaLevel() - 15);
        int maxY = level.getMaxY();
        int sizeX = maxX - minX + 1;
        int sizeY = Math.max(0, maxY - minY);
        int sizeZ = maxZ - minZ + 1;
        // With fewer than 3 columns on an axis there is no inner column left to change, and an
        // empty height would give an empty array.
        if (sizeX < 3 || sizeZ < 3 || sizeY <= 0) {
            return;
        }
        // Copied on the server thread because processSnapshots runs on a background thread and may
        // only work on this array, never on the level.
        BlockState[][][] snapshots = new BlockState[sizeX][sizeY][sizeZ];
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = 0; x < sizeX; x++) {
            for (int z = 0; z < sizeZ; z++) {
                for (int y = 0; y < sizeY; y++) {
                    cursor.set(minX + x, minY + y, minZ + z);
                    snapshots[x][y][z] = level.getBlockState(cursor);
                }
            }
        }
        // X and Z are the midpoint of the box; Y is sea level clamped into [minY, maxY - 1], so
        // the biome lookup and the visualization anchor lie inside the scanned height.
        BlockPos center = new BlockPos((minX + maxX) / 2, Math.min(maxY - 1, Math.max(minY, level.getSeaLevel())),
                (minZ + maxZ) / 2);
        // A biome without a key gives an empty name, which matches none of the biome checks, so
        // the grass and dirt defaults are used.
        String biomeName = level.getBiome(center).unwrapKey()
                .map(k -> k.identifier().getPath())
                .orElse("")
                .toUpperCase(Locale.ROOT);
        boolean isNether = level.dimension() == Level.NETHER;
        boolean isEnd = level.dimension() == Level.END;
        // runAsync with no executor uses the common fork-join pool; thenRun moves back onto the
        // server thread to write. If processSnapshots throws, the future completes exceptionally,
        // thenRun is skipped and nothing is written.
        CompletableFuture.runAsync(() -> processSnapshots(snapshots, sizeX, sizeY, sizeZ, isNether, isEnd,
                        biomeName, aggressive))
                .thenRun(() -> level.getServer().execute(() -> applyChanges(notify, level, center, snapshots,
                        minX, minY, minZ, maxX, maxY, maxZ, sizeX, sizeY, sizeZ, aggressive)));
    }

    /**
     * Restores a square around the clicked block for a player whose mode is passed in, notifying
     * that player when the changes are applied.
     */
    void restoreAt(
            @NotNull ServerPlayer player,
            @NotNull ServerLevel level,
            @NotNull BlockPos clicked,
            @NotNull FabricClaimModes.Mode mode
    ) {
        // Both aggressive and fill mode need the aggressive permission; plain mode needs the basic
        // one.
        String requiredPermission = mode == FabricClaimModes.Mode.RESTORE_NATURE_AGGRESSIVE
                || mode == FabricClaimModes.Mode.RESTORE_NATURE_FILL
                ? "griefprevention.restorenatureaggressive" : "griefprevention.restorenature";
        if (!claims.hasPermission(player, requiredPermission)) {
            feedback.sendRateLimitedError(player, MessageKey.NO_BUILD_PERMISSION, "an administrator");
            return;
        }
        // The fill radius is clamped again after lookup, so whatever value the map holds, the area
        // stays between 3x3 and 21x21 columns.
        int radius = DEFAULT_RESTORE_RADIUS;
        if (mode == FabricClaimModes.Mode.RESTORE_NATURE_FILL) {
            radius = fillRadii.getOrDefault(player.getUUID(), DEFAULT_FILL_RADIUS);
            radius = Math.max(MIN_FILL_RADIUS, Math.min(MAX_FILL_RADIUS, radius));
        }
        // Only the aggressive mode sets this flag; fill mode counts as non-aggressive in every
        // later pass and in the claim check.
        boolean aggressive = mode == FabricClaimModes.Mode.RESTORE_NATURE_AGGRESSIVE;
        int centerX = clicked.getX();
        int centerZ = clicked.getZ();
        // Aggressive runs stop 15 below sea level, while plain and fill runs scan down to the
        // world floor.
        int minY = aggressive ? Math.max(level.getMinY(), level.getSeaLevel() - 15) : level.getMinY();
        int maxY = level.getMaxY();
        // No border ring is added here, so the outer columns of this square are only read: with
        // radius 2 the snapshot is 5x5 and the inner 3x3 columns can change.
        int minX = centerX - radius;
        int maxX = centerX + radius;
        int minZ = centerZ - radius;
        int maxZ = centerZ + radius;
        int sizeX = maxX - minX + 1;
        int sizeY = maxY - minY;
        int sizeZ = maxZ - minZ + 1;
        // Sent before the scan because the result only arrives once the background pass and the
        // queued apply step have run.
        feedback.sendText(player, FabricDenialFeedback.TextMode.INFO, "Restoring nature in the selected area...");
        BlockState[][][] snapshots = new BlockState[sizeX][sizeY][sizeZ];
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = 0; x < sizeX; x++) {
            for (int z = 0; z < sizeZ; z++) {
                for (int y = 0; y < sizeY; y++) {
                    cursor.set(minX + x, minY + y, minZ + z);
                    snapshots[x][y][z] = level.getBlockState(cursor);
                }
            }
        }
        String biomeName = level.getBiome(clicked).unwrapKey().map(k -> k.identifier().getPath()).orElse("").toUpperCase(Locale.ROOT);
        boolean isNether = level.dimension() == Level.NETHER;
        boolean isEnd = level.dimension() == Level.END;
        // Same thread hand-off as in restoreArea; the clicked position becomes the anchor for the
        // visualization.
        CompletableFuture.runAsync(() -> processSnapshots(snapshots, sizeX, sizeY, sizeZ, isNether, isEnd, biomeName, aggressive))
                .thenRun(() -> level.getServer().execute(() -> applyChanges(player, level, clicked, snapshots,
                        minX, minY, minZ, maxX, maxY, maxZ, sizeX, sizeY, sizeZ, aggressive)));
    }

    /**
     * Runs off the server thread and only reads and writes the array. Order matters: each pass
     * sees the results of the passes before it.
     */
    private static void processSnapshots(BlockState[][][] snapshots, int sizeX, int sizeY, int sizeZ,
                                         boolean isNether, boolean isEnd,
                                         String biomeName, boolean aggressive) {
        removeHanging(snapshots, sizeX, sizeY, sizeZ, aggressive);
        removePlayerBlocks(snapshots, sizeX, sizeY, sizeZ, isNether, aggressive);
        removeWalls(snapshots, sizeX, sizeY, sizeZ);
        BlockState fillBlock = getFillBlock(isNether, isEnd);
        fillHoles(snapshots, sizeX, sizeY, sizeZ, fillBlock);
        BlockState surfaceBlock = getSurfaceBlock(isNether, isEnd, biomeName);
        BlockState underBlock = getUnderSurfaceBlock(isNether, isEnd, biomeName);
        coverSurface(snapshots, sizeX, sizeY, sizeZ, surfaceBlock, underBlock);
        // Run a second time because removing player blocks, walls and recoloured surfaces can
        // leave blocks above fresh air that the first pass did not see.
        removeHanging(snapshots, sizeX, sizeY, sizeZ, aggressive);
    }

    /**
     * Clears a block when the cell directly below it is air and the block is in the
     * not-allowed-to-hang list for this mode.
     */
    private static void removeHanging(BlockState[][][] snapshots, int sizeX, int sizeY, int sizeZ,
                                      boolean aggressive) {
        for (int x = 1; x < sizeX - 1; x++) {
            for (int z = 1; z < sizeZ - 1; z++) {
                // Starts at y = 1 so there is a cell below, and goes upward so a cleared cell
                // counts as air for the one above: dirt at y 5, 6 and 7 over air at 4 is cleared
                // in one pass.
                for (int y = 1; y < sizeY; y++) {
                    BlockState state = snapshots[x][y][z];
                    BlockState below = snapshots[x][y - 1][z];
                    if (state != null && below != null && below.isAir() && isNotAllowedToHang(state, aggressive)) {
                        snapshots[x][y][z] = Blocks.AIR.defaultBlockState();
                    }
                }
            }
        }
    }

    /**
     * Replaces every block the player-block test matches with air in the inner columns, at every
     * height.
     */
    private static void removePlayerBlocks(BlockState[][][] snapshots, int sizeX, int sizeY, int sizeZ,
                                           boolean isNether, boolean aggressive) {
        for (int x = 1; x < sizeX - 1; x++) {
            for (int z = 1; z < sizeZ - 1; z++) {
                for (int y = 0; y < sizeY; y++) {
                    BlockState state = snapshots[x][y][z];
                    if (state != null && isPlayerBlock(state, isNether, aggressive)) {
                        snapshots[x][y][z] = Blocks.AIR.defaultBlockState();
                    }
                }
            }
        }
    }

    /**
     * Clears thin solid blocks: a block with air on both x sides or on both z sides. Cleared cells
     * count as air for cells scanned later in the same pass, and the top layer is never checked.
     */
    private static void removeWalls(BlockState[][][] snapshots, int sizeX, int sizeY, int sizeZ) {
        for (int x = 1; x < sizeX - 1; x++) {
            for (int z = 1; z < sizeZ - 1; z++) {
                for (int y = 0; y < sizeY - 1; y++) {
                    BlockState state = snapshots[x][y][z];
                    if (state != null && isSolid(state)) {
                        BlockState left = snapshots[x - 1][y][z];
                        BlockState right = snapshots[x + 1][y][z];
                        // A one-block wall running along z has air at x - 1 and x + 1 and is
                        // cleared; a wall two blocks thick keeps each block, since one x neighbour
                        // is solid and the z neighbours continue the wall.
                        if (left != null && right != null && left.isAir() && right.isAir()) {
                            snapshots[x][y][z] = Blocks.AIR.defaultBlockState();
                        } else {
                            BlockState front = snapshots[x][y][z - 1];
                            BlockState back = snapshots[x][y][z + 1];
                            if (front != null && back != null && front.isAir() && back.isAir()) {
                                snapshots[x][y][z] = Blocks.AIR.defaultBlockState();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills air pockets under each column's surface with the dimension's fill block when they are
     * enclosed on at least three horizontal sides.
     */
    private static void fillHoles(BlockState[][][] snapshots, int sizeX, int sizeY, int sizeZ,
                                  BlockState fillBlock) {
        for (int x = 1; x < sizeX - 1; x++) {
            for (int z = 1; z < sizeZ - 1; z++) {
                int surfaceY = -1;
                // The surface is the highest cell that is not air, liquid or leaves, so water and
                // tree canopies do not count as ground.
                for (int y = sizeY - 1; y >= 0; y--) {
                    BlockState state = snapshots[x][y][z];
                    if (state != null && !state.isAir() && !state.liquid()
                            && !state.is(BlockTags.LEAVES)) {
                        surfaceY = y;
                        break;
                    }
                }
                // A column with no such block (-1) or whose only one is at the bottom layer (0)
                // has nothing below it to fill.
                if (surfaceY <= 0) {
                    continue;
                }
                for (int y = 0; y < surfaceY; y++) {
                    BlockState state = snapshots[x][y][z];
                    if (state != null && state.isAir()) {
                        int solidNeighbors = 0;
                        if (x > 0 && isSolid(snapshots[x - 1][y][z])) {
                            solidNeighbors++;
                        }
                        if (x < sizeX - 1 && isSolid(snapshots[x + 1][y][z])) {
                            solidNeighbors++;
                        }
                        if (z > 0 && isSolid(snapshots[x][y][z - 1])) {
                            solidNeighbors++;
                        }
                        if (z < sizeZ - 1 && isSolid(snapshots[x][y][z + 1])) {
                            solidNeighbors++;
                        }
                        // An air cell with solid stone to the north, south and east but air to the
                        // west has 3 solid neighbours and is filled. Cells filled earlier in this
                        // pass count as solid for the cells scanned after them.
                        if (solidNeighbors >= 3) {
                            snapshots[x][y][z] = fillBlock;
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives each column's topmost exposed ground the biome's surface block, and the stone-like
     * block just under it the under-surface block.
     */
    private static void coverSurface(BlockState[][][] snapshots, int sizeX, int sizeY, int sizeZ,
                                     BlockState surfaceBlock, BlockState underBlock) {
        for (int x = 1; x < sizeX - 1; x++) {
            for (int z = 1; z < sizeZ - 1; z++) {
                // Starts one below the top so that y + 1 stays inside the array.
                for (int y = sizeY - 2; y >= 0; y--) {
                    BlockState state = snapshots[x][y][z];
                    BlockState above = snapshots[x][y + 1][z];
                    if (state != null && above != null && isSolid(state) && above.isAir()) {
                        // In plains, exposed stone at y 10 with air above becomes grass, and
                        // deepslate at y 9 becomes dirt; in a desert both become sand. Other
                        // exposed blocks, such as sand or grass, are left as they are.
                        if (isDirtOrStone(state)) {
                            snapshots[x][y][z] = surfaceBlock;
                            if (y > 0) {
                                BlockState below = snapshots[x][y - 1][z];
                                if (below != null && isStone(below)) {
                                    snapshots[x][y - 1][z] = underBlock;
                                }
                            }
                        }
                        // Stops at the first solid block with air above, whether or not it was
                        // replaced, so lower ledges in the same column are never recoloured.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Writes the processed array back into the level on the server thread, then clears entities
     * and, when a player is given, shows the area and confirms.
     */
    private void applyChanges(@Nullable ServerPlayer player,
                              @NotNull ServerLevel level, @NotNull BlockPos clicked,
                              BlockState[][][] snapshots,
                              int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                              int sizeX, int sizeY, int sizeZ, boolean aggressive) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Border columns are skipped here too, so the ring read for neighbour checks is never
        // written.
        for (int x = 1; x < sizeX - 1; x++) {
            for (int z = 1; z < sizeZ - 1; z++) {
                for (int y = 0; y < sizeY; y++) {
                    BlockState newState = snapshots[x][y][z];
                    if (newState != null) {
                        pos.set(minX + x, minY + y, minZ + z);
                        BlockState current = level.getBlockState(pos);
                        // States are compared by reference and written only when they differ. A
                        // block changed after the snapshot is replaced by the computed state,
                        // except inside a claim when the run is not aggressive.
                        if (newState != current
                                && (aggressive || claims.findClaimAt(level, pos) == null)) {
                            level.setBlock(pos, newState, BLOCK_UPDATE_FLAGS);
                        }
                    }
                }
            }
        }
        // Entity cleanup uses only the inner columns, which are the ones written above.
        cleanupEntities(level, minX + 1, minY, minZ + 1, maxX - 1, maxY, maxZ - 1, aggressive);
        // Claim restores pass a null player, so they end without visualization or a message.
        if (player != null) {
            ClaimBounds visualBounds = ClaimBounds.rectangle(minX + 1, minY, minZ + 1, maxX - 1, maxY, maxZ - 1);
            visualization.visualizeRestoreArea(player, level, visualBounds, clicked);
            feedback.send(player, FabricDenialFeedback.TextMode.SUCCESS, MessageKey.RESTORE_NATURE_ACTIVATE);
        }
    }

    /**
     * Frees players and animals from suffocating blocks at feet and head height and discards
     * hanging entities and dropped items in the area; any other entity is left alone.
     */
    private void cleanupEntities(@NotNull ServerLevel level, int minX, int minY, int minZ,
                                 int maxX, int maxY, int maxZ, boolean aggressive) {
        // Block coordinates are inclusive while the box uses corner coordinates, so maxX + 1 and
        // maxZ + 1 take in the full last row of blocks.
        AABB box = new AABB(minX, minY, minZ, maxX + 1, maxY, maxZ + 1);
        for (Entity entity : level.getEntities((Entity) null, box, e -> true)) {
            if (entity instanceof Player || entity instanceof Animal) {
                // Clear the two blocks a player or animal occupies so it is not stuck inside restored terrain.
                BlockPos feet = entity.blockPosition();
                // The box query also returns entities that only overlap its edge, so the block
                // position is checked again against the inner columns.
                if (isInBounds(feet, minX, maxX, minZ, maxZ)
                        && (aggressive || claims.findClaimAt(level, feet) == null)) {
                    if (level.getBlockState(feet).isSuffocating(level, feet)) {
                        level.setBlock(feet, Blocks.AIR.defaultBlockState(), BLOCK_UPDATE_FLAGS);
                    }
                    BlockPos head = feet.above();
                    if (level.getBlockState(head).isSuffocating(level, head)) {
                        level.setBlock(head, Blocks.AIR.defaultBlockState(), BLOCK_UPDATE_FLAGS);
                    }
                }
            } else if (entity instanceof HangingEntity || entity instanceof ItemEntity) {
                // Hanging entities and item entities are discarded under the same bounds and claim
                // rules as the players and animals above.
                BlockPos pos = entity.blockPosition();
                if (isInBounds(pos, minX, maxX, minZ, maxZ)
                        && (aggressive || claims.findClaimAt(level, pos) == null)) {
                    entity.discard();
                }
            }
        }
    }

    /**
     * Inclusive on both ends, and only X and Z are checked, because the box query has already
     * limited the height.
     */
    private static boolean isInBounds(BlockPos pos, int minX, int maxX, int minZ, int maxZ) {
        return pos.getX() >= minX && pos.getX() <= maxX && pos.getZ() >= minZ && pos.getZ() <= maxZ;
    }

    /**
     * Accepts null so callers can pass neighbour cells without checking them first; air and
     * liquids never count as solid.
     */
    private static boolean isSolid(@Nullable BlockState state) {
        return state != null && !state.isAir() && !state.liquid() && state.isSolid();
    }

    /**
     * These are the only ground blocks coverSurface will turn into surface blocks.
     */
    private static boolean isDirtOrStone(@NotNull BlockState state) {
        return state.is(Blocks.DIRT) || state.is(Blocks.STONE) || state.is(Blocks.COBBLESTONE)
                || state.is(Blocks.GRAVEL) || state.is(Blocks.DEEPSLATE);
    }

    /**
     * Decides which block under a new surface block becomes the under-surface block; gravel and
     * dirt are not included.
     */
    private static boolean isStone(@NotNull BlockState state) {
        return state.is(Blocks.STONE) || state.is(Blocks.COBBLESTONE) || state.is(Blocks.DEEPSLATE);
    }

    /**
     * Loose ground, plants, snow and logs may never sit over air. Aggressive runs also remove
     * floating grass blocks, stone and deepslate, so a stone overhang with air beneath is cleared.
     */
    private static boolean isNotAllowedToHang(@NotNull BlockState state, boolean aggressive) {
        if (state.is(Blocks.DIRT) || state.is(Blocks.SNOW) || state.is(Blocks.SNOW_BLOCK)
                || state.is(Blocks.SHORT_GRASS) || state.is(Blocks.FERN)
                || state.is(Blocks.LARGE_FERN) || state.is(BlockTags.LOGS)) {
            return true;
        }
        if (aggressive) {
            return state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.STONE) || state.is(Blocks.DEEPSLATE);
        }
        return false;
    }

    /**
     * Class checks match whole families of blocks, including subclasses, and a second list matches
     * single blocks and tags. Some extra blocks only count in certain dimensions, and aggressive
     * runs add natural blocks as well.
     */
    private static boolean isPlayerBlock(@NotNull BlockState state, boolean isNether, boolean aggressive) {
        Block block = state.getBlock();
        if (block instanceof SignBlock || block instanceof WallSignBlock
                || block instanceof CeilingHangingSignBlock || block instanceof WallHangingSignBlock
                || block instanceof FenceBlock || block instanceof FenceGateBlock
                || block instanceof WallBlock || block instanceof DoorBlock
                || block instanceof TrapDoorBlock || block instanceof BaseRailBlock
                || block instanceof SlabBlock || block instanceof StairBlock
                || block instanceof BedBlock || block instanceof CarpetBlock
                || block instanceof WoolCarpetBlock || block instanceof IronBarsBlock
                || block instanceof ButtonBlock || block instanceof PressurePlateBlock
                || block instanceof LeverBlock || block instanceof AnvilBlock
                || block instanceof ChestBlock || block instanceof BarrelBlock
                || block instanceof AbstractFurnaceBlock || block instanceof CraftingTableBlock
                || block instanceof DispenserBlock || block instanceof DropperBlock
                || block instanceof HopperBlock || block instanceof ObserverBlock
                || block instanceof NoteBlock || block instanceof JukeboxBlock
                || block instanceof PistonBaseBlock
                || block instanceof PistonHeadBlock || block instanceof MovingPistonBlock
                || block instanceof EnchantingTableBlock || block instanceof BrewingStandBlock
                || block instanceof CauldronBlock || block instanceof EnderChestBlock
                || block instanceof BeaconBlock || block instanceof WebBlock
                || block instanceof SpawnerBlock || block instanceof TorchBlock
                || block instanceof WallTorchBlock || block instanceof LadderBlock
                || block instanceof TntBlock) {
            return true;
        }
        if (state.is(Blocks.FARMLAND) || state.is(BlockTags.IMPERMEABLE)
                || state.is(BlockTags.WOOL) || state.is(BlockTags.PLANKS)
                || state.is(Blocks.COBBLESTONE) || state.is(Blocks.MOSSY_COBBLESTONE)
                || state.is(Blocks.STONE_BRICKS) || state.is(Blocks.MOSSY_STONE_BRICKS)
                || state.is(Blocks.CRACKED_STONE_BRICKS) || state.is(Blocks.CHISELED_STONE_BRICKS)
                || state.is(Blocks.BRICKS) || state.is(Blocks.MUD_BRICKS)
                || state.is(Blocks.NETHER_BRICKS) || state.is(Blocks.OBSIDIAN)
                || state.is(Blocks.CRYING_OBSIDIAN) || state.is(Blocks.JACK_O_LANTERN)
                || state.is(Blocks.CARVED_PUMPKIN) || state.is(Blocks.BOOKSHELF)
                || state.is(Blocks.CHISELED_BOOKSHELF)) {
            return true;
        }
        // Fire is treated as placed outside the Nether, while glowstone is treated as placed only
        // inside it.
        if (!isNether && (state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE))) {
            return true;
        }
        if (isNether && state.is(Blocks.GLOWSTONE)) {
            return true;
        }
        // Aggressive runs also strip trees, bedrock, melon and pumpkin crops, and overworld and
        // Nether ores.
        if (aggressive) {
            return state.is(BlockTags.LEAVES) || state.is(BlockTags.LOGS)
                    || state.is(Blocks.BEDROCK)
                    || state.is(Blocks.MELON) || state.is(Blocks.MELON_STEM)
                    || state.is(Blocks.ATTACHED_MELON_STEM) || state.is(Blocks.PUMPKIN)
                    || state.is(Blocks.PUMPKIN_STEM) || state.is(Blocks.ATTACHED_PUMPKIN_STEM)
                    || state.is(Blocks.COAL_ORE) || state.is(Blocks.DEEPSLATE_COAL_ORE)
                    || state.is(Blocks.IRON_ORE) || state.is(Blocks.DEEPSLATE_IRON_ORE)
                    || state.is(Blocks.COPPER_ORE) || state.is(Blocks.DEEPSLATE_COPPER_ORE)
                    || state.is(Blocks.GOLD_ORE) || state.is(Blocks.DEEPSLATE_GOLD_ORE)
                    || state.is(Blocks.REDSTONE_ORE) || state.is(Blocks.DEEPSLATE_REDSTONE_ORE)
                    || state.is(Blocks.EMERALD_ORE) || state.is(Blocks.DEEPSLATE_EMERALD_ORE)
                    || state.is(Blocks.LAPIS_ORE) || state.is(Blocks.DEEPSLATE_LAPIS_ORE)
                    || state.is(Blocks.DIAMOND_ORE) || state.is(Blocks.DEEPSLATE_DIAMOND_ORE)
                    || state.is(Blocks.NETHER_GOLD_ORE) || state.is(Blocks.NETHER_QUARTZ_ORE);
        }
        return false;
    }

    /**
     * Block used by fillHoles; the Nether takes priority over the End, and every other dimension
     * uses dirt.
     */
    private static BlockState getFillBlock(boolean isNether, boolean isEnd) {
        if (isNether) {
            return Blocks.NETHERRACK.defaultBlockState();
        } else if (isEnd) {
            return Blocks.END_STONE.defaultBlockState();
        }
        return Blocks.DIRT.defaultBlockState();
    }

    /**
     * Biomes are matched by substring of the upper-cased name, so "desert" gives sand. The Nether
     * and End checks come first and ignore the biome.
     */
    private static BlockState getSurfaceBlock(boolean isNether, boolean isEnd, String biomeName) {
        if (isNether) {
            return Blocks.NETHERRACK.defaultBlockState();
        } else if (isEnd) {
            return Blocks.END_STONE.defaultBlockState();
        } else if (biomeName.contains("DESERT") || biomeName.contains("BEACH")) {
            return Blocks.SAND.defaultBlockState();
        } else if (biomeName.contains("BADLANDS") || biomeName.contains("MESA")) {
            return Blocks.RED_SAND.defaultBlockState();
        } else if (biomeName.contains("MUSHROOM")) {
            return Blocks.MYCELIUM.defaultBlockState();
        }
        return Blocks.GRASS_BLOCK.defaultBlockState();
    }

    /**
     * Mushroom biomes use mycelium on top but fall through to dirt here, like every other biome
     * that is not desert, beach or badlands.
     */
    private static BlockState getUnderSurfaceBlock(boolean isNether, boolean isEnd, String biomeName) {
        if (isNether) {
            return Blocks.NETHERRACK.defaultBlockState();
        } else if (isEnd) {
            return Blocks.END_STONE.defaultBlockState();
        } else if (biomeName.contains("DESERT") || biomeName.contains("BEACH")) {
            return Blocks.SAND.defaultBlockState();
        } else if (biomeName.contains("BADLANDS") || biomeName.contains("MESA")) {
            return Blocks.RED_SAND.defaultBlockState();
        }
        return Blocks.DIRT.defaultBlockState();
    }
}
