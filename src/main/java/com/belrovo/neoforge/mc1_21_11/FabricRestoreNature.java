/*
 * Rebuilds natural-looking terrain in a rectangular area in three steps: it copies the world's
 * block states into a three-dimensional array, rewrites that array through a fixed series of
 * passes, and writes back only the cells that differ. The copy is taken where the request arrives,
 * the passes run through CompletableFuture.runAsync, and the write-back plus entity cleanup is
 * posted to the server executor. Players pick one of three restore modes with the commands, and
 * restoreAt is then called with a clicked position. restoreClaim runs the same pipeline over a
 * claim's bounds with no player to notify. Per-player fill radii and restore modes are dropped on
 * disconnect through register and clear.
 */
package com.belrovo.neoforge.mc1_21_11;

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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.decoration.HangingEntity;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

final class FabricRestoreNature {

    /**
     * Half-width used by restoreAt in the plain and aggressive modes. Radius 5 gives an 11 by 11
     * column snapshot whose outer ring is only read, so 9 by 9 columns can change.
     */
    private static final int DEFAULT_RESTORE_RADIUS = 5;
    /**
     * Fill-mode radius used when no number is given or it does not parse; the MIN and MAX values
     * below bound any parsed or stored radius.
     */
    private static final int DEFAULT_FILL_RADIUS = 2;
    private static final int MIN_FILL_RADIUS = 1;
    private static final int MAX_FILL_RADIUS = 10;
    /**
     * Flag value passed to every setBlock call in this class.
     */
    private static final int BLOCK_UPDATE_FLAGS = 3;

    private final FabricClaimRepository claims;
    private final FabricFakeBlockVisualization visualization;
    private final FabricDenialFeedback feedback;
    private final FabricClaimModes modes;
    private final FabricSettings settings;
    private final Logger logger;

    /**
     * Fill radius per player UUID, written by restoreFill already clamped and read by restoreAt;
     * entries are removed by clear, including from the disconnect callback.
     */
    private final Map<UUID, Integer> fillRadii = new ConcurrentHashMap<>();

    FabricRestoreNature(
            @NotNull FabricClaimRepository claims,
            @NotNull FabricFakeBlockVisualization visualization,
            @NotNull FabricDenialFeedback feedback,
            @NotNull FabricClaimModes modes,
            @NotNull FabricSettings settings,
            @NotNull Logger logger) {
        this.claims = claims;
        this.visualization = visualization;
        this.feedback = feedback;
        this.modes = modes;
        this.settings = settings;
        this.logger = logger;
    }

    void register() {
        // On disconnect the player's stored fill radius and any restore mode are dropped, so
        // nothing from this class is kept for that UUID.
        ModPlatform.current().onPlayerDisconnect((player, server) -> clear(player.getUUID()));
    }

    void clear(@NotNull UUID playerId) {
        fillRadii.remove(playerId);
        // Only restore modes are reset to BASIC; any other mode the player holds is left alone.
        FabricClaimModes.Mode current = modes.mode(playerId);
        if (current.isRestoreNature()) {
            modes.set(playerId, FabricClaimModes.Mode.BASIC);
        }
    }

    boolean restoreCommand(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args) {
        // Without a player, requirePlayer yields null and the command still reports itself handled
        // by returning true.
        ServerPlayer player = sender.requirePlayer();
        if (player == null) {
            return true;
        }
        if (args.length > 0) {
            // Lowercased with Locale.ROOT so "FILL" and "Fill" both match. An unrecognised first
            // word falls through to the plain mode, and tail drops that word in every branch, so a
            // first argument of "5" reaches restoreNature with an empty array.
            String mode = args[0].toLowerCase(Locale.ROOT);
            switch (mode) {
                case "aggressive":
                    return restoreAggressive(sender, tail(args));
                case "fill":
                    return restoreFill(sender, tail(args));
                default:
                    return restoreNature(sender, tail(args));
            }
        }
        // With no arguments the original empty array is passed on unchanged.
        return restoreNature(sender, args);
    }

    boolean restoreNature(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args) {
        ServerPlayer player = sender.requirePlayer();
        // The plain mode needs only the restorenature permission; aggressive and fill both require
        // the restorenatureaggressive one.
        if (player == null || !sender.checkPermission("griefprevention.restorenature")) {
            return true;
        }
        // Sets the mode only; nothing in the world changes until restoreAt is called for this
        // player.
        modes.set(player.getUUID(), FabricClaimModes.Mode.RESTORE_NATURE);
        sender.send(FabricDenialFeedback.TextMode.SUCCESS, MessageKey.RESTORE_NATURE_ACTIVATE);
        return true;
    }

    boolean restoreAggressive(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args) {
        ServerPlayer player = sender.requirePlayer();
        if (player == null || !sender.checkPermission("griefprevention.restorenatureaggressive")) {
            return true;
        }
        modes.set(player.getUUID(), FabricClaimModes.Mode.RESTORE_NATURE_AGGRESSIVE);
        sender.send(FabricDenialFeedback.TextMode.SUCCESS, MessageKey.RESTORE_NATURE_AGGRESSIVE_ACTIVATE);
        return true;
    }

    boolean restoreFill(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args) {
        ServerPlayer player = sender.requirePlayer();
        if (player == null || !sender.checkPermission("griefprevention.restorenatureaggressive")) {
            return true;
        }
        // Clamping traced: "20" gives 10, while "0" and "-3" give 1. "abc", or a number too big
        // for an int, throws NumberFormatException and gives the default 2, and no argument also
        // gives 2.
        int radius = DEFAULT_FILL_RADIUS;
        if (args.length > 0) {
            try {
                radius = Math.max(MIN_FILL_RADIUS, Math.min(MAX_FILL_RADIUS, Integer.parseInt(args[0])));
            } catch (NumberFormatException ignored) {
                radius = DEFAULT_FILL_RADIUS;
            }
        }
        // The radius is stored before the mode switch so that restoreAt in fill mode finds it; it
        // stays until the next restoreFill or clear.
        fillRadii.put(player.getUUID(), radius);
        modes.set(player.getUUID(), FabricClaimModes.Mode.RESTORE_NATURE_FILL);
        sender.send(FabricDenialFeedback.TextMode.SUCCESS, MessageKey.FILL_MODE_ACTIVE, String.valueOf(radius));
        return true;
    }

    private static String[] tail(String[] args) {
        // Returns every argument after the first, or a fresh empty array when there is at most
        // one.
        return args.length <= 1 ? new String[0] : Arrays.copyOfRange(args, 1, args.length);
    }

    void restoreClaim(@NotNull ServerLevel level, @NotNull ClaimSnapshot claim, long delayTicks) {
        // Admin claims are skipped here.
        if (claim.adminClaim()) {
            return;
        }
        ClaimBounds bounds = claim.bounds();
        int width = bounds.xLength();
        int height = bounds.zLength();
        int area = bounds.area();
        // Size limit: a 100 by 100 claim (area 10,000) is restored, but 101 by 100 (10,100) or 250
        // by 41 (10,250) is skipped. Any side over 250 is also skipped, whatever the area.
        if (area > 10_000 || width > 250 || height > 250) {
            return;
        }
        // Both branches run restoreArea on the server thread, non-aggressively and with no player.
        // Positions still inside any claim are left as they are, and no message or visualization
        // follows.
        if (delayTicks > 0L) {
            // 50 ms per server tick
            CompletableFuture.delayedExecutor(delayTicks * 50L, TimeUnit.MILLISECONDS)
                    .execute(() -> level.getServer().execute(() -> restoreArea(level, bounds, false, null)));
        } else {
            level.getServer().execute(() -> restoreArea(level, bounds, false, null));
        }
    }

    private void restoreArea(
            @NotNull ServerLevel level,
            @NotNull ClaimBounds bounds,
            boolean aggressive,
            @Nullable ServerPlayer notify) {
        // The claim bounds are widened by one block on each side. That outer ring is read as
        // neighbour context by the passes but never written, so exactly the claim's own columns
        // can change.
        int minX = bounds.minX() - 1;
        int maxX = bounds.maxX() + 1;
        int minZ = bounds.minZ() - 1;
        int maxZ = bounds.maxZ() + 1;
        // Only the band from 15 blocks below sea level up to the top is restored, and never below
        // the world floor; with sea level 63 that starts at y 48.
        int minY = Math.max(level.getMinY(), level.getSeaLevel() - 15);
        int maxY = level.getMaxY();
        int sizeX = maxX - minX + 1;
        // sizeY is clamped at zero so a level whose top lies below that band yields no layers, and
        // the guard below returns.
        int sizeY = Math.max(0, maxY - minY);
        int sizeZ = maxZ - minZ + 1;
        // Fewer than three columns on an axis would leave no interior column between the read-only
        // edges.
        if (sizeX < 3 || sizeZ < 3 || sizeY <= 0) {
            return;
        }
        // Indexed [x][y][z] relative to minX, minY and minZ; every pass and applyChanges use the
        // same offsets.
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
        // The biome is sampled at the middle column, at sea level clamped into the captured height
        // range. That one biome sets the surface blocks for the whole area.
        BlockPos center = new BlockPos((minX + maxX) / 2, Math.min(maxY - 1, Math.max(minY, level.getSeaLevel())), (minZ + maxZ) / 2);
        // The biome key path is upper-cased for the substring tests in getSurfaceBlock; a biome
        // without a key gives an empty name and so the default grass and dirt.
        String biomeName = level.getBiome(center).unwrapKey().map(k -> k.identifier().getPath()).orElse("").toUpperCase(Locale.ROOT);
        boolean isNether = level.dimension() == Level.NETHER;
        boolean isEnd = level.dimension() == Level.END;
        // The passes run on a CompletableFuture pool thread and only touch the array, never the
        // level. Once they finish, applyChanges is queued on the server executor, where the level
        // is read and written again.
        CompletableFuture.runAsync(() ->
                        processSnapshots(snapshots, sizeX, sizeY, sizeZ, isNether, isEnd, biomeName, aggressive))
                .thenRun(() -> level.getServer().execute(() ->
                        applyChanges(notify, level, center, snapshots, minX, minY, minZ, maxX, maxY, maxZ,
                                sizeX, sizeY, sizeZ, aggressive)));
    }

    void restoreAt(
            @NotNull ServerPlayer player,
            @NotNull ServerLevel level,
            @NotNull BlockPos clicked,
            @NotNull FabricClaimModes.Mode mode) {
        // Fill mode shares the aggressive permission but, per the flag below, not the aggressive
        // removal rules.
        String requiredPermission = mode == FabricClaimModes.Mode.RESTORE_NATURE_AGGRESSIVE
                || mode == FabricClaimModes.Mode.RESTORE_NATURE_FILL
                ? "griefprevention.restorenatureaggressive"
                : "griefprevention.restorenature";
        if (!claims.hasPermission(player, requiredPermission)) {
            // A missing permission gets a rate-limited no-build error and the area is not
            // captured.
            feedback.sendRateLimitedError(player, MessageKey.NO_BUILD_PERMISSION, "an administrator");
            return;
        }
        int radius = DEFAULT_RESTORE_RADIUS;
        if (mode == FabricClaimModes.Mode.RESTORE_NATURE_FILL) {
            // The stored radius is clamped again. A player with no entry gets 2, giving a 5 by 5
            // snapshot and a 3 by 3 interior that can change.
            radius = fillRadii.getOrDefault(player.getUUID(), DEFAULT_FILL_RADIUS);
            radius = Math.max(MIN_FILL_RADIUS, Math.min(MAX_FILL_RADIUS, radius));
        }
        boolean aggressive = mode == FabricClaimModes.Mode.RESTORE_NATURE_AGGRESSIVE;
        int centerX = clicked.getX();
        int centerZ = clicked.getZ();
        // Unlike restoreArea, the full world height from the floor is captured here, so every
        // layer of each column can be rewritten. Aggressive mode strips bedrock, so it captures
        // only the band from 15 blocks below sea level up, and never below the world floor.
        int minY = aggressive ? Math.max(level.getMinY(), level.getSeaLevel() - 15) : level.getMinY();
        int maxY = level.getMaxY();
        int minX = centerX - radius;
        int maxX = centerX + radius;
        int minZ = centerZ - radius;
        int maxZ = centerZ + radius;
        int sizeX = maxX - minX + 1;
        int sizeY = maxY - minY;
        int sizeZ = maxZ - minZ + 1;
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
        // The biome at the clicked block picks the surface blocks for the whole area.
        String biomeName = level.getBiome(clicked).unwrapKey().map(k -> k.identifier().getPath()).orElse("").toUpperCase(Locale.ROOT);
        boolean isNether = level.dimension() == Level.NETHER;
        boolean isEnd = level.dimension() == Level.END;
        CompletableFuture.runAsync(() ->
                        processSnapshots(snapshots, sizeX, sizeY, sizeZ, isNether, isEnd, biomeName, aggressive))
                .thenRun(() -> level.getServer().execute(() ->
                        applyChanges(player, level, clicked, snapshots, minX, minY, minZ, maxX, maxY, maxZ,
                                sizeX, sizeY, sizeZ, aggressive)));
    }

    /**
     * Pass order matters. Player-made blocks and thin walls are cleared before holes are filled,
     * so filling counts only the remaining solid neighbours, and surface covering sees the filled
     * ground. removeHanging runs again last to drop blocks that those removals left with air
     * underneath. Each pass updates the array in place, so later cells in a pass already see
     * earlier changes.
     */
    private static void processSnapshots(
            BlockState[][][] snapshots,
            int sizeX,
            int sizeY,
            int sizeZ,
            boolean isNether,
            boolean isEnd,
            String biomeName,
            boolean aggressive) {
        removeHanging(snapshots, sizeX, sizeY, sizeZ, aggressive);
        removePlayerBlocks(snapshots, sizeX, sizeY, sizeZ, isNether, aggressive);
        removeWalls(snapshots, sizeX, sizeY, sizeZ);
        BlockState fillBlock = getFillBlock(isNether, isEnd);
        fillHoles(snapshots, sizeX, sizeY, sizeZ, fillBlock);
        BlockState surfaceBlock = getSurfaceBlock(isNether, isEnd, biomeName);
        BlockState underBlock = getUnderSurfaceBlock(isNether, isEnd, biomeName);
        coverSurface(snapshots, sizeX, sizeY, sizeZ, surfaceBlock, underBlock);
        removeHanging(snapshots, sizeX, sizeY, sizeZ, aggressive);
    }

    /**
     * y starts at 1 because each cell checks the one below it. Going upward, a floating column
     * cascades in one pass: dirt at y 5 over air becomes air, then dirt at y 6 now has air below
     * and goes too.
     */
    private static void removeHanging(BlockState[][][] snapshots, int sizeX, int sizeY, int sizeZ, boolean aggressive) {
        for (int x = 1; x < sizeX - 1; x++) {
            for (int z = 1; z < sizeZ - 1; z++) {
                for (int y = 1; y < sizeY; y++) {
                    BlockState state = snapshots[x][y][z];
                    BlockState below = snapshots[x][y - 1][z];
                    if (state == null || below == null) {
                        continue;
                    }
                    if (below.isAir() && isNotAllowedToHang(state, aggressive)) {
                        snapshots[x][y][z] = Blocks.AIR.defaultBlockState();
                    }
                }
            }
        }
    }

    /**
     * Removes every block isPlayerBlock matches, at any height, in the interior columns; the outer
     * ring is left even when it holds such blocks.
     */
    private static void removePlayerBlocks(BlockState[][][] snapshots, int sizeX, int sizeY, int sizeZ,
            boolean isNether, boolean aggressive) {
        for (int x = 1; x < sizeX - 1; x++) {
            for (int z = 1; z < sizeZ - 1; z++) {
                for (int y = 0; y < sizeY; y++) {
                    BlockState state = snapshots[x][y][z];
                    if (state == null) {
                        continue;
                    }
                    if (isPlayerBlock(state, isNether, aggressive)) {
                        snapshots[x][y][z] = Blocks.AIR.defaultBlockState();
                    }
                }
            }
        }
    }

    /**
     * Removes solid blocks one block thick: a block with air on both of its x sides, or on both of
     * its z sides, becomes air. A two-thick wall survives, since each of its blocks has a solid
     * neighbour on one side. The top layer is not checked.
     */
    private static void removeWalls(BlockState[][][] snapshots, int sizeX, int sizeY, int sizeZ) {
        for (int x = 1; x < sizeX - 1; x++) {
            for (int z = 1; z < sizeZ - 1; z++) {
                for (int y = 0; y < sizeY - 1; y++) {
                    BlockState state = snapshots[x][y][z];
                    if (state == null || !isSolid(state)) {
                        continue;
                    }
                    BlockState left = snapshots[x - 1][y][z];
                    BlockState right = snapshots[x + 1][y][z];
                    if (left != null && right != null && left.isAir() && right.isAir()) {
                        snapshots[x][y][z] = Blocks.AIR.defaultBlockState();
                        continue;
                    }
                    BlockState front = snapshots[x][y][z - 1];
                    BlockState back = snapshots[x][y][z + 1];
                    if (front != null && back != null && front.isAir() && back.isAir()) {
                        snapshots[x][y][z] = Blocks.AIR.defaultBlockState();
                    }
                }
            }
        }
    }

    /**
     * Fills enclosed air below each column's ground surface with the dimension's fill block.
     */
    private static void fillHoles(BlockState[][][] snapshots, int sizeX, int sizeY, int sizeZ, BlockState fillBlock) {
        for (int x = 1; x < sizeX - 1; x++) {
            for (int z = 1; z < sizeZ - 1; z++) {
                // surfaceY is the highest cell that is not air, liquid or leaves. A column with no
                // such cell, or whose highest one is at index 0, is left alone.
                int surfaceY = -1;
                for (int y = sizeY - 1; y >= 0; y--) {
                    BlockState state = snapshots[x][y][z];
                    if (state != null && !state.isAir() && !state.liquid() && !state.is(net.minecraft.tags.BlockTags.LEAVES)) {
                        surfaceY = y;
                        break;
                    }
                }
                if (surfaceY <= 0) {
                    continue;
                }
                for (int y = 0; y < surfaceY; y++) {
                    BlockState state = snapshots[x][y][z];
                    if (state != null && state.isAir()) {
                        int solidNeighbors = 0;
                        if (x > 0 && isSolid(snapshots[x - 1][y][z])) solidNeighbors++;
                        if (x < sizeX - 1 && isSolid(snapshots[x + 1][y][z])) solidNeighbors++;
                        if (z > 0 && isSolid(snapshots[x][y][z - 1])) solidNeighbors++;
                        if (z < sizeZ - 1 && isSolid(snapshots[x][y][z + 1])) solidNeighbors++;
                        // Three of four horizontal neighbours must be solid. The dead end of a
                        // one-wide trench (three solid sides) is filled, but a cell in its middle
                        // (two sides) is not. Filled cells count as solid for cells checked later
                        // in the same pass.
                        if (solidNeighbors >= 3) {
                            snapshots[x][y][z] = fillBlock;
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks each interior column down from the second-highest layer and stops at the first solid
     * block with air directly above; a solid block topped by water or anything else not air is
     * passed over. Only dirt, stone, cobblestone, gravel or deepslate at that point is replaced by
     * the biome's surface block. Stone-type blocks directly beneath it get the under-surface
     * block. Any other block there ends the column unchanged.
     */
    private static void coverSurface(BlockState[][][] snapshots, int sizeX, int sizeY, int sizeZ,
            BlockState surfaceBlock, BlockState underBlock) {
        for (int x = 1; x < sizeX - 1; x++) {
            for (int z = 1; z < sizeZ - 1; z++) {
                for (int y = sizeY - 2; y >= 0; y--) {
                    BlockState state = snapshots[x][y][z];
                    BlockState above = snapshots[x][y + 1][z];
                    if (state == null || above == null) {
                        continue;
                    }
                    if (isSolid(state) && above.isAir()) {
                        if (isDirtOrStone(state)) {
                            snapshots[x][y][z] = surfaceBlock;
                            if (y > 0) {
                                BlockState below = snapshots[x][y - 1][z];
                                if (below != null && isStone(below)) {
                                    snapshots[x][y - 1][z] = underBlock;
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    private void applyChanges(
            @Nullable ServerPlayer player,
            @NotNull ServerLevel level,
            @NotNull BlockPos clicked,
            BlockState[][][] snapshots,
            int minX,
            int minY,
            int minZ,
            int maxX,
            int maxY,
            int maxZ,
            int sizeX,
            int sizeY,
            int sizeZ,
            boolean aggressive) {
        // Writes back only interior cells, leaving the read-only ring untouched.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = 1; x < sizeX - 1; x++) {
            for (int z = 1; z < sizeZ - 1; z++) {
                for (int y = 0; y < sizeY; y++) {
                    BlockState newState = snapshots[x][y][z];
                    if (newState == null) {
                        continue;
                    }
                    pos.set(minX + x, minY + y, minZ + z);
                    BlockState current = level.getBlockState(pos);
                    // Block states are shared instances, so the identity comparison finds changed
                    // cells and unchanged ones cause no block update.
                    if (newState != current) {
                        // Non-aggressive runs leave any position that lies in a claim, checked for
                        // each changed block at write time.
                        if (!aggressive && claims.findClaimAt(level, pos) != null) {
                            continue;
                        }
                        level.setBlock(pos, newState, BLOCK_UPDATE_FLAGS);
                    }
                }
            }
        }
        // Entity cleanup and the visualization use the interior box, which excludes the read-only
        // ring.
        cleanupEntities(level, minX + 1, minY, minZ + 1, maxX - 1, maxY, maxZ - 1, aggressive);
        // restoreClaim passes no player, so only player-triggered runs show the area and send the
        // message.
        if (player != null) {
            ClaimBounds visualBounds = ClaimBounds.rectangle(minX + 1, minY, minZ + 1, maxX - 1, maxY, maxZ - 1);
            visualization.visualizeRestoreArea(player, level, visualBounds, clicked);
            feedback.send(player, FabricDenialFeedback.TextMode.SUCCESS, MessageKey.RESTORE_NATURE_ACTIVATE);
        }
    }

    private void cleanupEntities(
            @NotNull ServerLevel level,
            int minX,
            int minY,
            int minZ,
            int maxX,
            int maxY,
            int maxZ,
            boolean aggressive) {
        // The x and z maxima get +1 because the box uses continuous coordinates and the last block
        // column spans max to max+1. getEntities returns entities whose boxes merely overlap, so
        // each one is rechecked by its block position.
        AABB box = new AABB(minX, minY, minZ, maxX + 1, maxY, maxZ + 1);
        for (Entity entity : level.getEntities((Entity) null, box, e -> true)) {
            // Players and animals in the area get the block at their feet and the one above
            // cleared, which keeps them out of placed blocks; claimed positions are spared unless
            // aggressive.
            if (entity instanceof Player || entity instanceof Animal) {
                BlockPos feet = entity.blockPosition();
                if (!isInBounds(feet, minX, maxX, minZ, maxZ)) {
                    continue;
                }
                if (!aggressive && claims.findClaimAt(level, feet) != null) {
                    continue;
                }
                if (level.getBlockState(feet).isSuffocating(level, feet)) {
                    level.setBlock(feet, Blocks.AIR.defaultBlockState(), BLOCK_UPDATE_FLAGS);
                }
                BlockPos head = feet.above();
                if (level.getBlockState(head).isSuffocating(level, head)) {
                    level.setBlock(head, Blocks.AIR.defaultBlockState(), BLOCK_UPDATE_FLAGS);
                }
            } else if (entity instanceof HangingEntity || entity instanceof net.minecraft.world.entity.item.ItemEntity) {
                BlockPos pos = entity.blockPosition();
                if (!isInBounds(pos, minX, maxX, minZ, maxZ)) {
                    continue;
                }
                if (aggressive || claims.findClaimAt(level, pos) == null) {
                    entity.discard();
                }
            }
        }
    }

    /**
     * Inclusive on both ends, and ignores height.
     */
    private static boolean isInBounds(BlockPos pos, int minX, int maxX, int minZ, int maxZ) {
        return pos.getX() >= minX && pos.getX() <= maxX && pos.getZ() >= minZ && pos.getZ() <= maxZ;
    }

    /**
     * Accepts null so neighbour lookups can pass cells straight in; air and liquids never count,
     * whatever the state reports.
     */
    private static boolean isSolid(@Nullable BlockState state) {
        return state != null && !state.isAir() && !state.liquid() && state.isSolid();
    }

    /**
     * Blocks that coverSurface may turn into the surface block when exposed to air.
     */
    private static boolean isDirtOrStone(@NotNull BlockState state) {
        return state.is(Blocks.DIRT) || state.is(Blocks.STONE) || state.is(Blocks.COBBLESTONE)
                || state.is(Blocks.GRAVEL) || state.is(Blocks.DEEPSLATE);
    }

    /**
     * Blocks that coverSurface replaces directly under a new surface block.
     */
    private static boolean isStone(@NotNull BlockState state) {
        return state.is(Blocks.STONE) || state.is(Blocks.COBBLESTONE) || state.is(Blocks.DEEPSLATE);
    }

    /**
     * Blocks removed when they have air beneath; grass blocks, stone and deepslate are removed
     * this way only in aggressive mode.
     */
    private static boolean isNotAllowedToHang(@NotNull BlockState state, boolean aggressive) {
        if (state.is(Blocks.DIRT) || state.is(Blocks.SNOW) || state.is(Blocks.SNOW_BLOCK)
                || state.is(Blocks.SHORT_GRASS) || state.is(Blocks.FERN) || state.is(Blocks.LARGE_FERN)
                || state.is(net.minecraft.tags.BlockTags.LOGS)) {
            return true;
        }
        if (aggressive) {
            return state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.STONE) || state.is(Blocks.DEEPSLATE);
        }
        return false;
    }

    /**
     * Decides which blocks count as built, in four groups. First come block classes such as signs,
     * doors, containers and redstone parts. Then listed building blocks, then fire outside the
     * Nether and glowstone inside it. Aggressive mode adds leaves, logs, bedrock, melon and
     * pumpkin blocks and stems, and the ores.
     */
    private static boolean isPlayerBlock(@NotNull BlockState state, boolean isNether, boolean aggressive) {
        Block block = state.getBlock();
        if (block instanceof SignBlock
                || block instanceof WallSignBlock
                || block instanceof CeilingHangingSignBlock
                || block instanceof WallHangingSignBlock
                || block instanceof FenceBlock
                || block instanceof FenceGateBlock
                || block instanceof WallBlock
                || block instanceof DoorBlock
                || block instanceof TrapDoorBlock
                || block instanceof BaseRailBlock
                || block instanceof SlabBlock
                || block instanceof StairBlock
                || block instanceof BedBlock
                || block instanceof CarpetBlock
                || block instanceof WoolCarpetBlock
                || block instanceof IronBarsBlock
                || block instanceof ButtonBlock
                || block instanceof PressurePlateBlock
                || block instanceof LeverBlock
                || block instanceof AnvilBlock
                || block instanceof ChestBlock
                || block instanceof BarrelBlock
                || block instanceof AbstractFurnaceBlock
                || block instanceof CraftingTableBlock
                || block instanceof DispenserBlock
                || block instanceof DropperBlock
                || block instanceof HopperBlock
                || block instanceof ObserverBlock
                || block instanceof NoteBlock
                || block instanceof JukeboxBlock
                || block instanceof net.minecraft.world.level.block.piston.PistonBaseBlock
                || block instanceof net.minecraft.world.level.block.piston.PistonHeadBlock
                || block instanceof net.minecraft.world.level.block.piston.MovingPistonBlock
                || block instanceof EnchantingTableBlock
                || block instanceof BrewingStandBlock
                || block instanceof CauldronBlock
                || block instanceof EnderChestBlock
                || block instanceof BeaconBlock
                || block instanceof WebBlock
                || block instanceof SpawnerBlock
                || block instanceof TorchBlock
                || block instanceof WallTorchBlock
                || block instanceof LadderBlock
                || block instanceof TntBlock) {
            return true;
        }
        if (state.is(Blocks.FARMLAND)
                || state.is(net.minecraft.tags.BlockTags.IMPERMEABLE)
                || state.is(net.minecraft.tags.BlockTags.WOOL)
                || state.is(net.minecraft.tags.BlockTags.PLANKS)
                || state.is(Blocks.COBBLESTONE)
                || state.is(Blocks.MOSSY_COBBLESTONE)
                || state.is(Blocks.STONE_BRICKS)
                || state.is(Blocks.MOSSY_STONE_BRICKS)
                || state.is(Blocks.CRACKED_STONE_BRICKS)
                || state.is(Blocks.CHISELED_STONE_BRICKS)
                || state.is(Blocks.BRICKS)
                || state.is(Blocks.MUD_BRICKS)
                || state.is(Blocks.NETHER_BRICKS)
                || state.is(Blocks.OBSIDIAN)
                || state.is(Blocks.CRYING_OBSIDIAN)
                || state.is(Blocks.JACK_O_LANTERN)
                || state.is(Blocks.CARVED_PUMPKIN)
                || state.is(Blocks.BOOKSHELF)
                || state.is(Blocks.CHISELED_BOOKSHELF)) {
            return true;
        }
        // Fire and soul fire are kept in the Nether and removed elsewhere.
        if (!isNether && (state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE))) {
            return true;
        }
        // Glowstone is removed only in the Nether.
        if (isNether && state.is(Blocks.GLOWSTONE)) {
            return true;
        }
        if (aggressive) {
            return state.is(net.minecraft.tags.BlockTags.LEAVES)
                    || state.is(net.minecraft.tags.BlockTags.LOGS)
                    || state.is(Blocks.BEDROCK)
                    || state.is(Blocks.MELON)
                    || state.is(Blocks.MELON_STEM)
                    || state.is(Blocks.ATTACHED_MELON_STEM)
                    || state.is(Blocks.PUMPKIN)
                    || state.is(Blocks.PUMPKIN_STEM)
                    || state.is(Blocks.ATTACHED_PUMPKIN_STEM)
                    || state.is(Blocks.COAL_ORE)
                    || state.is(Blocks.DEEPSLATE_COAL_ORE)
                    || state.is(Blocks.IRON_ORE)
                    || state.is(Blocks.DEEPSLATE_IRON_ORE)
                    || state.is(Blocks.COPPER_ORE)
                    || state.is(Blocks.DEEPSLATE_COPPER_ORE)
                    || state.is(Blocks.GOLD_ORE)
                    || state.is(Blocks.DEEPSLATE_GOLD_ORE)
                    || state.is(Blocks.REDSTONE_ORE)
                    || state.is(Blocks.DEEPSLATE_REDSTONE_ORE)
                    || state.is(Blocks.EMERALD_ORE)
                    || state.is(Blocks.DEEPSLATE_EMERALD_ORE)
                    || state.is(Blocks.LAPIS_ORE)
                    || state.is(Blocks.DEEPSLATE_LAPIS_ORE)
                    || state.is(Blocks.DIAMOND_ORE)
                    || state.is(Blocks.DEEPSLATE_DIAMOND_ORE)
                    || state.is(Blocks.NETHER_GOLD_ORE)
                    || state.is(Blocks.NETHER_QUARTZ_ORE);
        }
        return false;
    }

    /**
     * Block used for holes: netherrack in the Nether, end stone in the End, otherwise dirt.
     */
    private static BlockState getFillBlock(boolean isNether, boolean isEnd) {
        if (isNether) return Blocks.NETHERRACK.defaultBlockState();
        if (isEnd) return Blocks.END_STONE.defaultBlockState();
        return Blocks.DIRT.defaultBlockState();
    }

    private static BlockState getSurfaceBlock(boolean isNether, boolean isEnd, String biomeName) {
        if (isNether) return Blocks.NETHERRACK.defaultBlockState();
        if (isEnd) return Blocks.END_STONE.defaultBlockState();
        // Substring tests on the upper-cased biome path: "desert" and any name containing BEACH
        // give sand. A name containing BADLANDS, such as "eroded_badlands", gives red sand, and
        // MUSHROOM gives mycelium. Anything else, including an empty name, gives grass.
        if (biomeName.contains("DESERT") || biomeName.contains("BEACH")) return Blocks.SAND.defaultBlockState();
        if (biomeName.contains("BADLANDS") || biomeName.contains("MESA")) return Blocks.RED_SAND.defaultBlockState();
        if (biomeName.contains("MUSHROOM")) return Blocks.MYCELIUM.defaultBlockState();
        return Blocks.GRASS_BLOCK.defaultBlockState();
    }

    /**
     * Same tests as the surface block, except that mushroom biomes fall back to dirt beneath the
     * mycelium.
     */
    private static BlockState getUnderSurfaceBlock(boolean isNether, boolean isEnd, String biomeName) {
        if (isNether) return Blocks.NETHERRACK.defaultBlockState();
        if (isEnd) return Blocks.END_STONE.defaultBlockState();
        if (biomeName.contains("DESERT") || biomeName.contains("BEACH")) return Blocks.SAND.defaultBlockState();
        if (biomeName.contains("BADLANDS") || biomeName.contains("MESA")) return Blocks.RED_SAND.defaultBlockState();
        return Blocks.DIRT.defaultBlockState();
    }
}
