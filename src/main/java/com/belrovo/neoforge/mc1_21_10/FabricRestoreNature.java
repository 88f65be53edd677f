/*
 * Implements restore-nature. Commands put a player into basic, aggressive or fill mode, with a
 * radius for fill mode. A later click, or the restoration of a claim, then reshapes a region
 * toward natural terrain. Each run first copies the region's block states into a three-dimensional
 * array on the server thread. A fixed sequence of in-place passes then edits that copy on a
 * background thread, and the work returns to the server thread to write changed blocks and clean
 * up entities. The copy has a one-block border ring that passes read as neighbors but never write.
 * Per-player fill radii and modes are dropped on disconnect.
 */
package com.belrovo.neoforge.mc1_21_10;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.messages.MessageKey;

import java.util.Arrays;
import java.util.List;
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

/**
 * Keeps no world state between runs; the only per-player state here is the fill radius map, while
 * the active mode lives in the shared mode store.
 */
final class FabricRestoreNature {

    /**
     * Half-width of the square around a clicked block in basic and aggressive modes: radius 5
     * snapshots 11 columns per side, of which only the inner 9 are written.
     */
    private static final int DEFAULT_RESTORE_RADIUS = 5;
    /**
     * Fill radius used when none is given or the argument does not parse; restoreFill and
     * restoreAt both clamp into MIN..MAX, so effective values stay between 1 and 10.
     */
    private static final int DEFAULT_FILL_RADIUS = 2;
    private static final int MIN_FILL_RADIUS = 1;
    private static final int MAX_FILL_RADIUS = 10;
    /**
     * Every world write both syncs the change to clients and notifies neighboring blocks so they
     * react to it.
     */
    private static final int BLOCK_UPDATE_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS;
    private final FabricClaimRepository claims;
    private final FabricFakeBlockVisualization visualization;
    private final FabricDenialFeedback feedback;
    private final FabricClaimModes modes;
    private final FabricSettings settings;
    private final Logger logger;
    /**
     * Fill radius per player UUID, written by restoreFill and read by restoreAt; entries are
     * removed in clear, so a reconnecting player falls back to DEFAULT_FILL_RADIUS.
     */
    private final Map<UUID, Integer> fillRadii = new ConcurrentHashMap<>();

    /**
     * Dependencies are only stored; no listener is attached until register is called.
     */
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

    /**
     * Call once at startup so that disconnecting players lose their stored fill radius and any
     * restore mode.
     */
    void register() {
        ModPlatform.current().onPlayerDisconnect((player, server) -> clear(player.getUUID()));
    }

    void clear(@NotNull UUID playerId) {
        fillRadii.remove(playerId);
        FabricClaimModes.Mode current = modes.mode(playerId);
        // Only restore-type modes are reset to BASIC; any other mode the player holds is left in
        // place.
        if (current.isRestoreNature()) {
            modes.set(playerId, FabricClaimModes.Mode.BASIC);
        }
    }

    boolean restoreCommand(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args) {
        ServerPlayer player = sender.requirePlayer();
        // A non-player sender stops here; returning true marks the command as handled.
        if (player == null) {
            return true;
        }
        // The first argument chooses the variant and is stripped before delegating. An
        // unrecognized first word still activates basic mode, exactly as if no arguments had been
        // given.
        if (args.length > 0) {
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
        return restoreNature(sender, args);
    }

    boolean restoreNature(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args) {
        ServerPlayer player = sender.requirePlayer();
        if (player == null || !sender.checkPermission("griefprevention.restorenature")) {
            return true;
        }
        // The mode is only stored; no blocks change until restoreAt runs with this mode.
        modes.set(player.getUUID(), FabricClaimModes.Mode.RESTORE_NATURE);
        sender.send(FabricDenialFeedback.TextMode.SUCCESS, MessageKey.RESTORE_NATURE_ACTIVATE);
        return true;
    }

    boolean restoreAggressive(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args) {
        ServerPlayer player = sender.requirePlayer();
        // Aggressive mode shares this permission with fill mode, which restoreFill and restoreAt
        // both check.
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
        int radius = DEFAULT_FILL_RADIUS;
        if (args.length > 0) {
            try {
                // The parsed radius is clamped to 1..10: "25" becomes 10, while "0" or "-3"
                // becomes 1. A non-number such as "big" throws and falls back to 2.
                radius = Math.max(MIN_FILL_RADIUS, Math.min(MAX_FILL_RADIUS, Integer.parseInt(args[0])));
            } catch (NumberFormatException ignored) {
                radius = DEFAULT_FILL_RADIUS;
            }
        }
        // The radius is stored before the mode switches, so it is already present once restoreAt
        // sees fill mode.
        fillRadii.put(player.getUUID(), radius);
        modes.set(player.getUUID(), FabricClaimModes.Mode.RESTORE_NATURE_FILL);
        sender.send(FabricDenialFeedback.TextMode.SUCCESS,
                MessageKey.FILL_MODE_ACTIVE, String.valueOf(radius));
        return true;
    }

    private static String[] tail(String[] args) {
        // Drops the first argument; an array of zero or one elements yields an empty array, never
        // null.
        return args.length <= 1 ? new String[0] : Arrays.copyOfRange(args, 1, args.length);
    }

    void restoreClaim(@NotNull ServerLevel level, @NotNull ClaimSnapshot claim, long delayTicks) {
        // Admin claims return before anything is scheduled, so nothing is ever queued for them.
        if (claim.adminClaim()) {
            return;
        }

        ClaimBounds bounds = claim.bounds();
        int width = bounds.xLength();
        int height = bounds.zLength();
        // A claim is skipped if its area is above 10,000 blocks or either side is above 250. For
        // example, 100 by 100 (10,000) is restored but 101 by 100 (10,100) is not, and 260 by 10
        // fails on width despite an area of only 2,600.
        int area = bounds.area();
        // Large claims are not restored.
        if (area > 10_000 || width > 250 || height > 250) {
            return;
        }
        // The delay is given in ticks and converted at 50 ms per tick, 20 ticks per second, so 40
        // ticks waits 2000 ms. The timer fires off the server thread, so the work is queued again
        // through level.getServer().execute before touching the world. A zero or negative delay
        // queues straight onto the server thread.
        if (delayTicks > 0) {
            CompletableFuture.delayedExecutor(delayTicks * 50L, TimeUnit.MILLISECONDS)
                    .execute(() -> level.getServer().execute(() -> restoreArea(level, bounds, false, null)));
        } else {
            level.getServer().execute(() -> restoreArea(level, bounds, false, null));
        }
    }

    /**
     * Claim restoration path; restoreClaim always calls it non-aggressively and with no player to
     * notify.
     */
    private void restoreArea(@NotNull ServerLevel level, @NotNull ClaimBounds bounds, boolean aggressive, @Nullable ServerPlayer notify) {
        // The claim is widened by one block on every side to form the read-only border ring, so
        // the inner region the passes edit equals the claim's own bounds.
        int minX = bounds.minX() - 1;
        int maxX = bounds.maxX() + 1;
        int minZ = bounds.minZ() - 1;
        int maxZ = bounds.maxZ() + 1;
        // The scan starts 15 blocks below sea level but never below the world floor. With sea
        // level 63 it starts at 48, so deeper caves under a claim are left as they are.
        int minY = Math.max(level.getMinY(), level.getSeaLevel() - 15);
        int maxY = level.getMaxY();

        int sizeX = maxX - minX + 1;
        // The height range stops below maxY. It is clamped at zero so that a floor above maxY
        // gives an empty range instead of a negative array size.
        int sizeY = Math.max(0, maxY - minY);
        int sizeZ = maxZ - minZ + 1;
        // A width or depth under 3 leaves no inner column once the border ring is excluded, so
        // there is nothing to edit.
        if (sizeX < 3 || sizeZ < 3 || sizeY <= 0) {
            return;
        }

        // The array is indexed [x][y][z] as offsets from minX, minY and minZ. All world reads
        // happen here on the server thread, before any background work begins.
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

        // The biome is sampled at the middle column at sea level, clamped into [minY, maxY - 1].
        // This position is also passed on as the visualization anchor, but with no player to
        // notify it is never used.
        BlockPos center = new BlockPos((minX + maxX) / 2, Math.min(maxY - 1, Math.max(minY, level.getSeaLevel())), (minZ + maxZ) / 2);
        // The biome key's path is upper-cased so that getSurfaceBlock and getUnderSurfaceBlock can
        // match substrings such as DESERT.
        String biomeName = level.getBiome(center).unwrapKey().map(k -> k.location().getPath()).orElse("").toUpperCase(Locale.ROOT);
        boolean isNether = level.dimension() == Level.NETHER;
        boolean isEnd = level.dimension() == Level.END;

        // The passes run on the common pool against the copy only. thenRun then queues
        // applyChanges on the server thread, so world writes stay there. If processing throws,
        // thenRun is skipped and nothing is applied.
        CompletableFuture.runAsync(() -> processSnapshots(snapshots, sizeX, sizeY, sizeZ, isNether, isEnd, biomeName, aggressive))
                .thenRun(() -> level.getServer().execute(() -> applyChanges(notify, level, center, snapshots, minX, minY, minZ, maxX, maxY, maxZ, sizeX, sizeY, sizeZ, aggressive)));
    }

    void restoreAt(@NotNull ServerPlayer player,
                   @NotNull ServerLevel level,
                   @NotNull BlockPos clicked,
                   @NotNull FabricClaimModes.Mode mode) {
        // Fill mode also needs the aggressive permission, even though only
        // RESTORE_NATURE_AGGRESSIVE turns on aggressive processing below.
        String requiredPermission = mode == FabricClaimModes.Mode.RESTORE_NATURE_AGGRESSIVE
                || mode == FabricClaimModes.Mode.RESTORE_NATURE_FILL
                ? "griefprevention.restorenatureaggressive"
                : "griefprevention.restorenature";
        // A missing permission sends a rate-limited build-denial message and changes nothing.
        if (!claims.hasPermission(player, requiredPermission)) {
            feedback.sendRateLimitedError(player, MessageKey.NO_BUILD_PERMISSION, "an administrator");
            return;
        }

        int radius = DEFAULT_RESTORE_RADIUS;
        if (mode == FabricClaimModes.Mode.RESTORE_NATURE_FILL) {
            // A missing entry falls back to 2 and the value is clamped again to 1..10, so the box
            // never exceeds 21 columns per side.
            radius = fillRadii.getOrDefault(player.getUUID(), DEFAULT_FILL_RADIUS);
            radius = Math.max(MIN_FILL_RADIUS, Math.min(MAX_FILL_RADIUS, radius));
        }
        // Fill mode is processed non-aggressively; it differs from basic mode only in its radius.
        boolean aggressive = mode == FabricClaimModes.Mode.RESTORE_NATURE_AGGRESSIVE;
        int centerX = clicked.getX();
        int centerZ = clicked.getZ();
        // Unlike claim restoration, a click covers the full world height from the minimum Y, with
        // no sea-level floor, except in aggressive mode, which strips bedrock.
        int minY = aggressive ? Math.max(level.getMinY(), level.getSeaLevel() - 15) : level.getMinY();
        int maxY = level.getMaxY();
        // Worked example: radius 5 at x=100 gives minX 95, maxX 105 and sizeX 11. The passes and
        // applyChanges touch only indices 1..9, which is x 96 to 104, so the edited radius is one
        // less than the configured one.
        int minX = centerX - radius;
        int maxX = centerX + radius;
        int minZ = centerZ - radius;
        int maxZ = centerZ + radius;

        int sizeX = maxX - minX + 1;
        int sizeY = maxY - minY;
        int sizeZ = maxZ - minZ + 1;

        // The progress message is sent before the snapshot and the async work, because the result
        // only arrives on a later server tick.
        feedback.sendText(player, FabricDenialFeedback.TextMode.INFO,
                "Restoring nature in the selected area...");

        // Snapshot current block states for the area.
        BlockState[][][] snapshots = new BlockState[sizeX][sizeY][sizeZ];
        // Same [x][y][z] layout as in restoreArea; the outer ring serves only as neighbor context
        // for the passes.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = 0; x < sizeX; x++) {
            for (int z = 0; z < sizeZ; z++) {
                for (int y = 0; y < sizeY; y++) {
                    cursor.set(minX + x, minY + y, minZ + z);
                    snapshots[x][y][z] = level.getBlockState(cursor);
                }
            }
        }

        // Determine biome and dimension for surface fill blocks.
        String biomeName = level.getBiome(clicked).unwrapKey()
                .map(k -> k.location().getPath())
                .orElse("")
                .toUpperCase(Locale.ROOT);
        // These dimension flags choose netherrack or end stone in the fill helpers and switch the
        // fire and glowstone rules in isPlayerBlock.
        boolean isNether = level.dimension() == Level.NETHER;
        boolean isEnd = level.dimension() == Level.END;

        // Run the heavy processing on a background thread.
        CompletableFuture.runAsync(() -> {
            // processSnapshots only touches the array and static block constants, never the level.
            processSnapshots(snapshots, sizeX, sizeY, sizeZ, isNether, isEnd, biomeName, aggressive);
        }).thenRun(() -> {
            // Apply changes back on the server thread.
            level.getServer().execute(() -> {
                // The clicked position is forwarded as the anchor for the outline shown to the
                // player.
                applyChanges(player, level, clicked, snapshots, minX, minY, minZ, maxX, maxY, maxZ, sizeX, sizeY, sizeZ, aggressive);
            });
        });
    }

    /**
     * Runs on a background thread — processes the snapshot array in-place.
     */
    private static void processSnapshots(BlockState[][][] snapshots, int sizeX, int sizeY, int sizeZ,
                                         boolean isNether, boolean isEnd, String biomeName, boolean aggressive) {
        // Pass 1: Remove blocks that hang over air.
        removeHanging(snapshots, sizeX, sizeY, sizeZ, aggressive);

        // Pass 2: Remove player-placed blocks.
        removePlayerBlocks(snapshots, sizeX, sizeY, sizeZ, isNether, aggressive);

        // Pass 3: Remove exposed walls (solid blocks with air on two opposite sides).
        removeWalls(snapshots, sizeX, sizeY, sizeZ);

        // Pass 4: Fill cavities / holes with base blocks (dirt, netherrack, end-stone).
        BlockState fillBlock = getFillBlock(isNether, isEnd);
        // Holes are filled only after the removal passes, so each column's surface is measured on
        // the cleaned-up copy.
        fillHoles(snapshots, sizeX, sizeY, sizeZ, fillBlock);

        // Pass 5: Add surface and under-surface blocks.
        BlockState surfaceBlock = getSurfaceBlock(isNether, isEnd, biomeName);
        // Surface and under-surface blocks depend only on the dimension and the biome name, so one
        // pair serves every column.
        BlockState underBlock = getUnderSurfaceBlock(isNether, isEnd, biomeName);
        coverSurface(snapshots, sizeX, sizeY, sizeZ, surfaceBlock, underBlock);

        // Pass 6: Remove blocks left hanging by the earlier passes.
        removeHanging(snapshots, sizeX, sizeY, sizeZ, aggressive);
    }

    // ===================================================================
    // Region removal passes
    // ===================================================================

    private static void removeHanging(BlockState[][][] snapshots, int sizeX, int sizeY, int sizeZ, boolean aggressive) {
        // Skip boundary (the +1/-1 border ring is left unchanged).
        for (int x = 1; x < sizeX - 1; x++) {
            for (int z = 1; z < sizeZ - 1; z++) {
                // Starts at y=1 because row 0 has no row below it in the copy. Rows are visited
                // upward and written in place, so clearing a block exposes the one above it in the
                // same sweep. For example, dirt at rows 5 to 7 over air at row 4 is cleared
                // entirely, not just the bottom block.
                for (int y = 1; y < sizeY; y++) {
                    BlockState state = snapshots[x][y][z];
                    BlockState below = snapshots[x][y - 1][z];
                    if (state == null || below == null) continue;
                    // Only air below counts; a block resting on water, leaves or any other non-air
                    // block stays.
                    if (below.isAir() && isNotAllowedToHang(state, aggressive)) {
                        snapshots[x][y][z] = Blocks.AIR.defaultBlockState();
                    }
                }
            }
        }
    }

    private static void removePlayerBlocks(BlockState[][][] snapshots, int sizeX, int sizeY, int sizeZ,
                                           boolean isNether, boolean aggressive) {
        // Unlike removeHanging this also covers row 0. Each cell is judged by its own state alone,
        // with no neighbor test.
        for (int x = 1; x < sizeX - 1; x++) {
            for (int z = 1; z < sizeZ - 1; z++) {
                for (int y = 0; y < sizeY; y++) {
                    BlockState state = snapshots[x][y][z];
                    if (state == null) continue;
                    if (isPlayerBlock(state, isNether, aggressive)) {
                        snapshots[x][y][z] = Blocks.AIR.defaultBlockState();
                    }
                }
            }
        }
    }

    private static void removeWalls(BlockState[][][] snapshots, int sizeX, int sizeY, int sizeZ) {
        for (int x = 1; x < sizeX - 1; x++) {
            for (int z = 1; z < sizeZ - 1; z++) {
                // The top row is skipped. Neighbors at index 0 and size-1 come from the border
                // ring, so a wall can be detected against terrain just outside the edited area,
                // though that terrain is never changed.
                for (int y = 0; y < sizeY - 1; y++) {
                    BlockState state = snapshots[x][y][z];
                    if (state == null || !isSolid(state)) continue;
                    // A wall is solid with air on both X sides or both Z sides.
                    BlockState left = snapshots[x - 1][y][z];
                    BlockState right = snapshots[x + 1][y][z];
                    // A single-thick wall with air on both faces is cleared, while a two-thick
                    // wall survives because each of its blocks has solid on one side.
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

    private static void fillHoles(BlockState[][][] snapshots, int sizeX, int sizeY, int sizeZ, BlockState fillBlock) {
        // For each column, fill air below the surface that is surrounded by solid neighbors.
        for (int x = 1; x < sizeX - 1; x++) {
            for (int z = 1; z < sizeZ - 1; z++) {
                // Find the topmost solid block in this column.
                int surfaceY = -1;
                for (int y = sizeY - 1; y >= 0; y--) {
                    BlockState state = snapshots[x][y][z];
                    // The surface is the highest non-air, non-liquid, non-leaf block. Unlike
                    // isSolid this accepts non-solid blocks such as plants, and leaves are skipped
                    // so that a tree canopy does not count as ground.
                    if (state != null && !state.isAir() && !state.liquid() && !state.is(BlockTags.LEAVES)) {
                        surfaceY = y;
                        break;
                    }
                }
                // No surface (-1), or a surface at row 0, leaves nothing below it to fill.
                if (surfaceY <= 0) continue;

                // Check for air pockets below the surface.
                for (int y = 0; y < surfaceY; y++) {
                    BlockState state = snapshots[x][y][z];
                    if (state == null || !state.isAir()) continue;

                    // Count solid horizontal neighbors.
                    int solidNeighbors = 0;
                    if (x > 0 && isSolid(snapshots[x - 1][y][z])) solidNeighbors++;
                    if (x < sizeX - 1 && isSolid(snapshots[x + 1][y][z])) solidNeighbors++;
                    if (z > 0 && isSolid(snapshots[x][y][z - 1])) solidNeighbors++;
                    if (z < sizeZ - 1 && isSolid(snapshots[x][y][z + 1])) solidNeighbors++;

                    // Three of four solid horizontal neighbors marks an enclosed pocket. A cell
                    // with solid blocks north, south and east but air to the west is filled, while
                    // a one-wide tunnel cell open at both ends has only two and stays open. Writes
                    // are in place, so a filled cell can supply the third solid neighbor for a
                    // cell visited later.
                    if (solidNeighbors >= 3) {
                        snapshots[x][y][z] = fillBlock;
                    }
                }
            }
        }
    }

    private static void coverSurface(BlockState[][][] snapshots, int sizeX, int sizeY, int sizeZ,
                                     BlockState surfaceBlock, BlockState underBlock) {
        for (int x = 1; x < sizeX - 1; x++) {
            for (int z = 1; z < sizeZ - 1; z++) {
                // Simulate a raycast from top: find the first solid-to-air transition.
                for (int y = sizeY - 2; y >= 0; y--) {
                    BlockState state = snapshots[x][y][z];
                    BlockState above = snapshots[x][y + 1][z];
                    if (state == null || above == null) continue;
                    if (isSolid(state) && above.isAir()) {
                        // This is the surface block.
                        if (isDirtOrStone(state)) {
                            snapshots[x][y][z] = surfaceBlock;
                            // Only the single block under the surface is examined, and only
                            // stone-like blocks are swapped. In a plains biome a stone top becomes
                            // grass with dirt beneath, while dirt under the surface is left as it
                            // is.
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

    /**
     * Runs on the server thread — applies the processed block states.
     */
    private void applyChanges(@Nullable ServerPlayer player, @NotNull ServerLevel level, @NotNull BlockPos clicked,
                              BlockState[][][] snapshots,
                              int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                              int sizeX, int sizeY, int sizeZ,
                              boolean aggressive) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = 1; x < sizeX - 1; x++) {
            for (int z = 1; z < sizeZ - 1; z++) {
                // Only the inner region is written; the border ring was read for context but never
                // reaches the world.
                for (int y = 0; y < sizeY; y++) {
                    BlockState newState = snapshots[x][y][z];
                    if (newState == null) continue;
                    pos.set(minX + x, minY + y, minZ + z);
                    BlockState current = level.getBlockState(pos);
                    // Block states are shared instances, so a reference comparison is enough to
                    // skip unchanged cells without a world write.
                    if (newState != current) {
                        // Aggressive mode ignores claims; otherwise claimed blocks are left alone.
                        if (aggressive || claims.findClaimAt(level, pos) == null) {
                            level.setBlock(pos, newState, BLOCK_UPDATE_FLAGS);
                        }
                    }
                }
            }
        }

        // Remove items and hanging entities, and free players and animals, in the restored area.
        cleanupEntities(level, minX + 1, minY, minZ + 1, maxX - 1, maxY, maxZ - 1, aggressive);

        // Claim restoration passes no player, so it gets neither the outline nor the success
        // message.
        if (player != null) {
            // The outline covers only the inner region, matching exactly what was written.
            ClaimBounds visualBounds = ClaimBounds.rectangle(minX + 1, minY, minZ + 1, maxX - 1, maxY, maxZ - 1);
            visualization.visualizeRestoreArea(player, level, visualBounds, clicked);
            feedback.send(player, FabricDenialFeedback.TextMode.SUCCESS, MessageKey.RESTORE_NATURE_ACTIVATE);
        }
    }

    private void cleanupEntities(@NotNull ServerLevel level,
                                 int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                                 boolean aggressive) {
        // Block coordinates are inclusive, so the box extends one past maxX and maxZ to cover the
        // last block; vertically it spans minY up to maxY.
        AABB box = new AABB(minX, minY, minZ, maxX + 1, maxY, maxZ + 1);
        // Every entity in the box is considered. The per-entity isInBounds test then uses its
        // block position, because an entity whose hitbox only overlaps the edge may stand outside
        // the region.
        for (Entity entity : level.getEntities((Entity) null, box, (Entity e) -> true)) {
            if (entity instanceof Player || entity instanceof Animal) {
                // Players and animals are not removed; instead the blocks at their feet and head
                // are turned to air so that new terrain does not bury them.
                BlockPos feet = entity.blockPosition();
                if (!isInBounds(feet, minX, maxX, minZ, maxZ)) continue;
                if (!aggressive && claims.findClaimAt(level, feet) != null) continue;
                // Clear the block and the block above if they're not air.
                if (level.getBlockState(feet).isSuffocating(level, feet)) {
                    level.setBlock(feet, Blocks.AIR.defaultBlockState(), BLOCK_UPDATE_FLAGS);
                }
                BlockPos head = feet.above();
                if (level.getBlockState(head).isSuffocating(level, head)) {
                    level.setBlock(head, Blocks.AIR.defaultBlockState(), BLOCK_UPDATE_FLAGS);
                }
            } else if (entity instanceof HangingEntity || entity instanceof ItemEntity) {
                // Dropped items and hanging entities such as paintings and item frames are
                // discarded outright, unless they stand in a claim during a non-aggressive run.
                BlockPos pos = entity.blockPosition();
                if (isInBounds(pos, minX, maxX, minZ, maxZ)
                        && (aggressive || claims.findClaimAt(level, pos) == null)) {
                    entity.discard();
                }
            }
        }
    }

    private static boolean isInBounds(BlockPos pos, int minX, int maxX, int minZ, int maxZ) {
        // Horizontal test only, inclusive at both ends; height is already bounded by the entity
        // query box.
        return pos.getX() >= minX && pos.getX() <= maxX
                && pos.getZ() >= minZ && pos.getZ() <= maxZ;
    }

    // ===================================================================
    // Static helpers
    // ===================================================================

    private static boolean isSolid(@Nullable BlockState state) {
        // Null-safe, so neighbor reads in the passes need no separate check. Air and liquids never
        // count, whatever the state reports as solid.
        return state != null && !state.isAir() && !state.liquid() && state.isSolid();
    }

    private static boolean isDirtOrStone(@NotNull BlockState state) {
        // Blocks that coverSurface may replace with the biome's surface block.
        return state.is(Blocks.DIRT) || state.is(Blocks.STONE)
                || state.is(Blocks.COBBLESTONE) || state.is(Blocks.GRAVEL)
                || state.is(Blocks.DEEPSLATE);
    }

    private static boolean isStone(@NotNull BlockState state) {
        // Stone-like blocks that coverSurface swaps for the under-surface block when they lie
        // directly beneath the surface.
        return state.is(Blocks.STONE) || state.is(Blocks.COBBLESTONE)
                || state.is(Blocks.DEEPSLATE);
    }

    private static boolean isNotAllowedToHang(@NotNull BlockState state, boolean aggressive) {
        // Blocks that may never hang over air.
        if (state.is(Blocks.DIRT) || state.is(Blocks.SNOW) || state.is(Blocks.SNOW_BLOCK)
                || state.is(Blocks.SHORT_GRASS) || state.is(Blocks.FERN)
                || state.is(Blocks.LARGE_FERN) || state.is(BlockTags.LOGS)) {
            // Logs are matched by tag, so every log variety counts.
            return true;
        }
        // Aggressive mode also removes hanging grass blocks, stone and deepslate.
        if (aggressive) {
            // In basic mode these blocks stay even when floating over air.
            return state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.STONE)
                    || state.is(Blocks.DEEPSLATE);
        }
        return false;
    }

    private static boolean isPlayerBlock(@NotNull BlockState state, boolean isNether, boolean aggressive) {
        // The class checks catch whole families at once; for example, FenceBlock covers fences of
        // every wood type.
        var block = state.getBlock();
        // Placed building and utility blocks.
        if (block instanceof SignBlock || block instanceof WallSignBlock
                || block instanceof CeilingHangingSignBlock || block instanceof WallHangingSignBlock
                || block instanceof FenceBlock || block instanceof FenceGateBlock
                || block instanceof WallBlock || block instanceof DoorBlock || block instanceof TrapDoorBlock
                || block instanceof BaseRailBlock || block instanceof SlabBlock
                || block instanceof StairBlock || block instanceof BedBlock
                || block instanceof CarpetBlock || block instanceof WoolCarpetBlock
                || block instanceof IronBarsBlock || block instanceof ButtonBlock
                || block instanceof PressurePlateBlock || block instanceof LeverBlock
                || block instanceof AnvilBlock || block instanceof ChestBlock
                || block instanceof BarrelBlock || block instanceof AbstractFurnaceBlock
                || block instanceof CraftingTableBlock || block instanceof DispenserBlock
                || block instanceof DropperBlock || block instanceof HopperBlock
                || block instanceof ObserverBlock || block instanceof NoteBlock
                || block instanceof JukeboxBlock || block instanceof PistonBaseBlock
                || block instanceof PistonHeadBlock || block instanceof MovingPistonBlock
                || block instanceof EnchantingTableBlock || block instanceof BrewingStandBlock
                || block instanceof CauldronBlock || block instanceof EnderChestBlock
                || block instanceof BeaconBlock
                || block instanceof WebBlock
                || block instanceof SpawnerBlock
                || block instanceof TorchBlock
                || block instanceof WallTorchBlock
                || block instanceof LadderBlock
                || block instanceof TntBlock) {
            return true;
        }
        // Building materials.
        if (state.is(Blocks.FARMLAND) || state.is(BlockTags.IMPERMEABLE)) return true;
        // Tag checks cover every wool colour and every plank type.
        if (state.is(BlockTags.WOOL) || state.is(BlockTags.PLANKS)) return true;
        if (state.is(Blocks.COBBLESTONE) || state.is(Blocks.MOSSY_COBBLESTONE)) return true;
        if (state.is(Blocks.STONE_BRICKS) || state.is(Blocks.MOSSY_STONE_BRICKS)
                || state.is(Blocks.CRACKED_STONE_BRICKS) || state.is(Blocks.CHISELED_STONE_BRICKS)) return true;
        if (state.is(Blocks.BRICKS) || state.is(Blocks.MUD_BRICKS)) return true;
        if (state.is(Blocks.NETHER_BRICKS)) return true;
        if (state.is(Blocks.OBSIDIAN) || state.is(Blocks.CRYING_OBSIDIAN)) return true;
        if (state.is(Blocks.JACK_O_LANTERN) || state.is(Blocks.CARVED_PUMPKIN)) return true;
        if (state.is(Blocks.BOOKSHELF) || state.is(Blocks.CHISELED_BOOKSHELF)) return true;
        // Fire / glowstone.
        if (!isNether && (state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE))) return true;
        if (isNether && state.is(Blocks.GLOWSTONE)) return true;
        // Organic
        if (aggressive && (state.is(BlockTags.LEAVES) || state.is(BlockTags.LOGS))) return true;
        // Bedrock, melons, pumpkins and ores.
        if (aggressive && (state.is(Blocks.BEDROCK) || state.is(Blocks.MELON)
                || state.is(Blocks.MELON_STEM) || state.is(Blocks.ATTACHED_MELON_STEM)
                || state.is(Blocks.PUMPKIN) || state.is(Blocks.PUMPKIN_STEM)
                || state.is(Blocks.ATTACHED_PUMPKIN_STEM) || state.is(Blocks.COAL_ORE)
                || state.is(Blocks.DEEPSLATE_COAL_ORE) || state.is(Blocks.IRON_ORE)
                || state.is(Blocks.DEEPSLATE_IRON_ORE) || state.is(Blocks.COPPER_ORE)
                || state.is(Blocks.DEEPSLATE_COPPER_ORE) || state.is(Blocks.GOLD_ORE)
                || state.is(Blocks.DEEPSLATE_GOLD_ORE) || state.is(Blocks.REDSTONE_ORE)
                || state.is(Blocks.DEEPSLATE_REDSTONE_ORE) || state.is(Blocks.EMERALD_ORE)
                || state.is(Blocks.DEEPSLATE_EMERALD_ORE) || state.is(Blocks.LAPIS_ORE)
                || state.is(Blocks.DEEPSLATE_LAPIS_ORE) || state.is(Blocks.DIAMOND_ORE)
                || state.is(Blocks.DEEPSLATE_DIAMOND_ORE) || state.is(Blocks.NETHER_GOLD_ORE)
                || state.is(Blocks.NETHER_QUARTZ_ORE))) return true;
        // Anything not matched above is kept, including natural stone, dirt and grass blocks.
        return false;
    }

    private static BlockState getFillBlock(boolean isNether, boolean isEnd) {
        // Fill material for enclosed pockets: netherrack in the Nether, end stone in the End, dirt
        // elsewhere; the biome plays no part.
        if (isNether) return Blocks.NETHERRACK.defaultBlockState();
        if (isEnd) return Blocks.END_STONE.defaultBlockState();
        return Blocks.DIRT.defaultBlockState();
    }

    private static BlockState getSurfaceBlock(boolean isNether, boolean isEnd, String biomeName) {
        if (isNether) return Blocks.NETHERRACK.defaultBlockState();
        if (isEnd) return Blocks.END_STONE.defaultBlockState();
        // These are substring matches on the upper-cased biome path. "desert" and "snowy_beach"
        // give sand, "eroded_badlands" gives red sand, "mushroom_fields" gives mycelium, and any
        // unmatched biome gives a grass block.
        if (biomeName.contains("DESERT") || biomeName.contains("BEACH")) {
            return Blocks.SAND.defaultBlockState();
        }
        if (biomeName.contains("BADLANDS") || biomeName.contains("MESA")) {
            return Blocks.RED_SAND.defaultBlockState();
        }
        if (biomeName.contains("MUSHROOM")) {
            return Blocks.MYCELIUM.defaultBlockState();
        }
        return Blocks.GRASS_BLOCK.defaultBlockState();
    }

    private static BlockState getUnderSurfaceBlock(boolean isNether, boolean isEnd, String biomeName) {
        if (isNether) return Blocks.NETHERRACK.defaultBlockState();
        if (isEnd) return Blocks.END_STONE.defaultBlockState();
        if (biomeName.contains("DESERT") || biomeName.contains("BEACH")) {
            return Blocks.SAND.defaultBlockState();
        }
        if (biomeName.contains("BADLANDS") || biomeName.contains("MESA")) {
            return Blocks.RED_SAND.defaultBlockState();
        }
        // Mirrors getSurfaceBlock except for mushroom biomes, which fall through to this dirt
        // default under the mycelium.
        return Blocks.DIRT.defaultBlockState();
    }
}
