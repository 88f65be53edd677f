/*
 * Restores natural-looking terrain in a box of columns, either around a block a player clicked or
 * across a claim's footprint. Each run first reads the box's block states into a three-dimensional
 * array on the server thread. It then runs an ordered series of static passes over that array in a
 * CompletableFuture off the server thread, and hands the same array back to the server thread,
 * which writes only cells that differ from the world. The array is indexed [x][y][z] as offsets
 * from the box minimum; its outermost X and Z layer is context only, read as neighbours but never
 * changed or written. The command methods only set a player's mode and fill radius, which
 * restoreAt later reads, and disconnect clears both.
 */
package com.belrovo.fabric.mc26_1;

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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Natural terrain restoration for Fabric.
 *
 * <p>Snapshots the affected area on the server thread, removes player-placed blocks,
 * walls and hanging blocks, fills holes and re-covers the surface in a background task,
 * then applies the computed changes back on the server thread.
 */
final class FabricRestoreNature {

    /**
     * Passed to every setBlock here; in Minecraft the value 3 combines the neighbour-update and
     * send-to-clients flags.
     */
    private static final int BLOCK_UPDATE_FLAGS = 3;

    /**
     * Fill radii are clamped to this range both when the fill command parses them and again when
     * restoreAt reads them. A radius r snapshots a square 2r+1 columns wide, so the default 2
     * gives 5 by 5 and the maximum 10 gives 21 by 21.
     */
    private static final int MIN_FILL_RADIUS = 1;
    private static final int DEFAULT_FILL_RADIUS = 2;
    private static final int MAX_FILL_RADIUS = 10;
    /**
     * Used by restoreAt for every mode except fill. Radius 5 snapshots 11 by 11 columns, but the
     * outer ring is context only, so just the inner 9 by 9 are written.
     */
    private static final int DEFAULT_RESTORE_RADIUS = 5;

    /**
     * Used for the mode permission check. At write time it also supplies the claim lookups that
     * spare claimed blocks and entities unless the run is aggressive.
     */
    private final FabricClaimRepository claims;
    private final FabricFakeBlockVisualization visualization;
    private final FabricDenialFeedback feedback;
    private final FabricClaimModes modes;
    private final FabricSettings settings;
    private final Logger logger;

    /** Per-player fill-mode radius, set by the fill subcommand. */
    private final Map<UUID, Integer> fillRadii = new ConcurrentHashMap<>();

    /**
     * Only stores the collaborators; no listener is hooked until register is called.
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
     * Must be called once during setup for disconnect cleanup to happen; of the callback's player
     * and server, only the player's UUID is used.
     */
    void register() {
        // Clear fill radius and restore mode on disconnect.
        ModPlatform.current().onPlayerDisconnect((player, server) -> clear(player.getUUID()));
    }

    /**
     * Removes the stored fill radius. The player is returned to BASIC only when the current mode
     * reports itself as a restore-nature mode, so any other mode is left as it is.
     */
    void clear(@NotNull UUID playerId) {
        fillRadii.remove(playerId);
        FabricClaimModes.Mode current = modes.mode(playerId);
        if (current.isRestoreNature()) modes.set(playerId, FabricClaimModes.Mode.BASIC);
    }

    // -- Command entry points --------------------------------------------------

    /** {@code [aggressive|fill] [radius]} */
    boolean restoreCommand(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args) {
        // A null player ends the command early. Like every exit in these handlers it still returns
        // true, so the command counts as handled.
        ServerPlayer player = sender.requirePlayer();
        if (player == null) return true;
        // The first word picks the variant and is dropped before delegating, so "fill 4" reaches
        // restoreFill with ["4"]. Any other first word, a bare number for example, falls back to
        // plain restore, which ignores its arguments.
        if (args.length > 0) {
            String mode = args[0].toLowerCase(Locale.ROOT);
            if ("aggressive".equals(mode)) return restoreAggressive(sender, tail(args));
            if ("fill".equals(mode)) return restoreFill(sender, tail(args));
            return restoreNature(sender, tail(args));
        }
        return restoreNature(sender, args);
    }

    /**
     * Ignores its arguments and only switches the mode; the actual restore happens later through
     * restoreAt.
     */
    boolean restoreNature(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args) {
        ServerPlayer player = sender.requirePlayer();
        if (player == null) return true;
        if (!sender.checkPermission("griefprevention.restorenature")) return true;
        modes.set(player.getUUID(), FabricClaimModes.Mode.RESTORE_NATURE);
        sender.send(FabricDenialFeedback.TextMode.SUCCESS, MessageKey.RESTORE_NATURE_ACTIVATE);
        return true;
    }

    /**
     * Switches to the aggressive mode, which restoreAt uses to widen what counts as player-made
     * and to ignore claims when writing.
     */
    boolean restoreAggressive(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args) {
        ServerPlayer player = sender.requirePlayer();
        if (player == null) return true;
        if (!sender.checkPermission("griefprevention.restorenatureaggressive")) return true;
        modes.set(player.getUUID(), FabricClaimModes.Mode.RESTORE_NATURE_AGGRESSIVE);
        sender.send(FabricDenialFeedback.TextMode.SUCCESS, MessageKey.RESTORE_NATURE_AGGRESSIVE_ACTIVATE);
        return true;
    }

    /**
     * Shares the aggressive permission, even though restoreAt runs the fill mode with the
     * non-aggressive passes.
     */
    boolean restoreFill(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args) {
        ServerPlayer player = sender.requirePlayer();
        if (player == null) return true;
        if (!sender.checkPermission("griefprevention.restorenatureaggressive")) return true;
        int radius = DEFAULT_FILL_RADIUS;
        if (args.length > 0) {
            try {
                // Out-of-range values are clamped, not rejected: "25" becomes 10, "0" or "-3"
                // become 1, and a non-number such as "abc" keeps the default 2.
                radius = Math.max(MIN_FILL_RADIUS, Math.min(MAX_FILL_RADIUS, Integer.parseInt(args[0])));
            } catch (NumberFormatException ignored) {
            }
        }
        // Stored before the mode switch, so the radius is in place once restoreAt sees the fill
        // mode.
        fillRadii.put(player.getUUID(), radius);
        modes.set(player.getUUID(), FabricClaimModes.Mode.RESTORE_NATURE_FILL);
        sender.send(FabricDenialFeedback.TextMode.SUCCESS, MessageKey.FILL_MODE_ACTIVE, String.valueOf(radius));
        return true;
    }

    /**
     * Drops the first argument. Zero or one argument yields an empty array, so callers can pass
     * the result on without checking its length.
     */
    private static String[] tail(String[] args) {
        return args.length <= 1 ? new String[0] : Arrays.copyOfRange(args, 1, args.length);
    }

    // -- Claim-wide restore ----------------------------------------------------

    /**
     * Restore the natural terrain inside a claim volume.
     *
     * @param level       the world
     * @param claim       the claim to restore
     * @param delayTicks  optional delay before starting (0 = immediate)
     */
    void restoreClaim(@NotNull ServerLevel level, @NotNull ClaimSnapshot claim, long delayTicks) {
        // Administrative claims are skipped outright, before any size check or scheduling.
        if (claim.adminClaim()) return;

        // claimHeight holds the Z extent, not a vertical size; both extents and the area feed the
        // size limit below.
        ClaimBounds bounds = claim.bounds();
        int claimWidth = bounds.xLength();
        int claimHeight = bounds.zLength();
        int totalArea = bounds.area();
        // Claims this large are not restored.
        if (totalArea > 10_000 || claimWidth > 250 || claimHeight > 250) {
            // Any single condition is enough to skip, so a claim 251 blocks wide is not restored
            // even if its area is under 10,000.
            return;
        }

        // Ticks become milliseconds at 50 each, 20 per second, so 100 ticks wait 5000 ms on a
        // timer thread. The work is then handed to the server executor because restoreArea reads
        // the world.
        if (delayTicks > 0) {
            // Schedule via simple delayed execution
            CompletableFuture.delayedExecutor(delayTicks * 50, TimeUnit.MILLISECONDS)
                    .execute(() -> level.getServer().execute(() -> restoreArea(level, bounds, false, null)));
        } else {
            // Claim restores run non-aggressively and notify no player, so nothing is visualized
            // and claimed blocks are left alone at write time.
            level.getServer().execute(() -> restoreArea(level, bounds, false, null));
        }
    }

    // -- Interactive restore ---------------------------------------------------

    /**
     * Attempt to restore nature at the clicked block.
     *
     * @param player     the player performing the restore
     * @param level      the world
     * @param clicked    the block they right-clicked
     * @param mode       current claim mode
     */
    void restoreAt(@NotNull ServerPlayer player,
            @NotNull ServerLevel level,
            @NotNull BlockPos clicked,
            @NotNull FabricClaimModes.Mode mode) {

        // Aggressive and fill modes both need the stronger permission; any other mode passed in is
        // checked against the plain one.
        String requiredPermission = mode == FabricClaimModes.Mode.RESTORE_NATURE_AGGRESSIVE
                || mode == FabricClaimModes.Mode.RESTORE_NATURE_FILL
                        ? "griefprevention.restorenatureaggressive"
                        : "griefprevention.restorenature";

        if (!claims.hasPermission(player, requiredPermission)) {
            feedback.sendRateLimitedError(player,
                    com.belrovo.messages.MessageKey.NO_BUILD_PERMISSION,
                    "an administrator");
            return;
        }

        int radius = DEFAULT_RESTORE_RADIUS;
        if (mode == FabricClaimModes.Mode.RESTORE_NATURE_FILL) {
            // Falls back to 2 when no radius is stored, and is clamped again so the box never
            // leaves the 1 to 10 range even if the map held another value.
            radius = fillRadii.getOrDefault(player.getUUID(), DEFAULT_FILL_RADIUS);
            radius = Math.max(MIN_FILL_RADIUS, Math.min(MAX_FILL_RADIUS, radius));
        }

        // Only the aggressive mode sets this. Fill mode runs with it false, so it scans the full
        // height, uses the gentler block rules and keeps claimed blocks.
        boolean aggressive = mode == FabricClaimModes.Mode.RESTORE_NATURE_AGGRESSIVE;
        int centerX = clicked.getX();
        int centerZ = clicked.getZ();
        // Aggressive mode strips bedrock, so it scans only from 15 blocks below sea level upward,
        // never below the world's minimum height.
        int minY = aggressive ? Math.max(level.getMinY(), level.getSeaLevel() - 15) : level.getMinY();
        int maxY = level.getMaxY();

        // The box is centred on the clicked column, so a radius r spans 2r+1 columns on each
        // horizontal axis.
        int minX = centerX - radius;
        int maxX = centerX + radius;
        int minZ = centerZ - radius;
        int maxZ = centerZ + radius;

        feedback.sendText(player, FabricDenialFeedback.TextMode.INFO,
                "Restoring nature in the selected area...");

        int sizeX = maxX - minX + 1;
        // There is no +1 here, so rows run from minY to maxY - 1. With a minimum of -64 and a
        // maximum of 320 that is 384 rows, and a radius-10 fill box holds 21 × 384 × 21 = 169,344
        // states.
        int sizeY = maxY - minY;
        int sizeZ = maxZ - minZ + 1;
        BlockState[][][] snapshots = new BlockState[sizeX][sizeY][sizeZ];

        // All reading happens here on the server thread; after this loop the async passes touch
        // only the array, never the level.
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int x = 0; x < sizeX; x++) {
            for (int z = 0; z < sizeZ; z++) {
                for (int y = 0; y < sizeY; y++) {
                    mutable.set(minX + x, minY + y, minZ + z);
                    snapshots[x][y][z] = level.getBlockState(mutable);
                }
            }
        }

        // The biome under the clicked block is reduced to its upper-cased path, such as "DESERT",
        // which the surface pickers match by substring. A biome that matches none of their names
        // gets grass over dirt.
        String biomeName = level.getBiome(clicked).unwrapKey()
                .map(k -> k.identifier().getPath())
                .orElse("").toUpperCase(Locale.ROOT);
        // Dimension flags take priority over the biome: the Nether uses netherrack and the End
        // uses end stone for every fill and cover.
        boolean isNether = level.dimension() == Level.NETHER;
        boolean isEnd = level.dimension() == Level.END;

        // runAsync without an executor runs on the common fork-join pool, and only this task
        // mutates the array until thenRun passes it back to the server thread. Removals run before
        // fillHoles so the holes they open get filled. The final removeHanging catches blocks that
        // the earlier removals left with air beneath. If a pass throws, thenRun is skipped and the
        // world is not changed.
        CompletableFuture.runAsync(() -> {
            removeHanging(snapshots, sizeX, sizeY, sizeZ, aggressive);
            removePlayerBlocks(snapshots, sizeX, sizeY, sizeZ, isNether, aggressive);
            removeWalls(snapshots, sizeX, sizeY, sizeZ);
            BlockState fillBlock = getFillBlock(isNether, isEnd);
            fillHoles(snapshots, sizeX, sizeY, sizeZ, fillBlock);
            BlockState surfaceBlock = getSurfaceBlock(isNether, isEnd, biomeName);
            BlockState underBlock = getUnderSurfaceBlock(isNether, isEnd, biomeName);
            coverSurface(snapshots, sizeX, sizeY, sizeZ, surfaceBlock, underBlock);
            removeHanging(snapshots, sizeX, sizeY, sizeZ, aggressive);
        }).thenRun(() -> level.getServer().execute(() -> applyChanges(
                player, level, clicked,
                snapshots, minX, minY, minZ, maxX, maxY, maxZ,
                sizeX, sizeY, sizeZ, aggressive)));
    }

    // -- Internal — full-area restore ------------------------------------------

    private void restoreArea(
            @NotNull ServerLevel level,
            @NotNull ClaimBounds bounds,
            boolean aggressive,
            @Nullable ServerPlayer notifyPlayer) {
        // The claim is widened by one block on every side so the read-only outer layer lies just
        // outside it. A claim spanning X 0 to 9 gives minX -1, maxX 10 and sizeX 12; indices 1 to
        // 10 are written, which are exactly X 0 to 9.
        int minX = bounds.minX() - 1;
        int maxX = bounds.maxX() + 1;
        int minZ = bounds.minZ() - 1;
        int maxZ = bounds.maxZ() + 1;

        // Scan only from 15 blocks below sea level upward.
        int seaLevel = level.getSeaLevel();
        // Unlike restoreAt, this floor applies whatever the aggressive flag is, so claim restores
        // never touch layers more than 15 below sea level.
        int minY = Math.max(level.getMinY(), seaLevel - 15);
        int maxY = level.getMaxY();

        int sizeX = maxX - minX + 1;
        // Clamped so that a world whose maximum is not above the floor gives zero rows and the
        // early exit below, rather than a negative array size.
        int sizeY = Math.max(0, maxY - minY);
        int sizeZ = maxZ - minZ + 1;
        // If there's nothing to snapshot, skip gracefully.
        if (sizeX < 3 || sizeZ < 3 || sizeY <= 0) return;

        BlockState[][][] snapshots = new BlockState[sizeX][sizeY][sizeZ];

        // Snapshot current blocks on the main thread (world access is not thread-safe)
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int x = 0; x < sizeX; x++) {
            for (int z = 0; z < sizeZ; z++) {
                for (int y = 0; y < sizeY; y++) {
                    mutable.set(minX + x, minY + y, minZ + z);
                    snapshots[x][y][z] = level.getBlockState(mutable);
                }
            }
        }

        // Determine biome for surface block selection
        BlockPos center = new BlockPos(
                (minX + maxX) / 2,
                Math.min(maxY - 1, Math.max(minY, seaLevel)),
                (minZ + maxZ) / 2);
        // The centre sample uses sea level clamped into the scanned rows, so with rows 48 to 319
        // and sea level 63 it reads Y 63. The same centre is later passed to applyChanges as its
        // focus block.
        String biomeName = level.getBiome(center).unwrapKey()
                .map(k -> k.identifier().getPath())
                .orElse("").toUpperCase(Locale.ROOT);
        boolean isNether = level.dimension() == Level.NETHER;
        boolean isEnd = level.dimension() == Level.END;

        // Process the snapshot array (async)
        CompletableFuture.runAsync(() -> {
            removeHanging(snapshots, sizeX, sizeY, sizeZ, aggressive);
            removePlayerBlocks(snapshots, sizeX, sizeY, sizeZ, isNether, aggressive);
            removeWalls(snapshots, sizeX, sizeY, sizeZ);

            BlockState fillBlock = getFillBlock(isNether, isEnd);
            fillHoles(snapshots, sizeX, sizeY, sizeZ, fillBlock);

            BlockState surfaceBlock = getSurfaceBlock(isNether, isEnd, biomeName);
            BlockState underBlock = getUnderSurfaceBlock(isNether, isEnd, biomeName);
            coverSurface(snapshots, sizeX, sizeY, sizeZ, surfaceBlock, underBlock);
            removeHanging(snapshots, sizeX, sizeY, sizeZ, aggressive);
        }).thenRun(() -> level.getServer().execute(() -> applyChanges(
                notifyPlayer, level, center,
                snapshots, minX, minY, minZ, maxX, maxY, maxZ,
                sizeX, sizeY, sizeZ, aggressive)));
    }

    // -- Apply computed changes back to world --------------------------------

    private void applyChanges(
            @Nullable ServerPlayer player,
            @NotNull ServerLevel level,
            @NotNull BlockPos clicked,
            BlockState[][][] snapshots,
            int minX, int minY, int minZ,
            int maxX, int maxY, int maxZ,
            int sizeX, int sizeY, int sizeZ,
            boolean aggressive) {

        // Writes skip index 0 and the last index on X and Z. That is why restoreArea widens the
        // claim by one, and why the outer ring of a restoreAt box is never written.
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int x = 1; x < sizeX - 1; x++) {
            for (int z = 1; z < sizeZ - 1; z++) {
                for (int y = 0; y < sizeY; y++) {
                    BlockState newState = snapshots[x][y][z];
                    // Null is skipped defensively; the snapshot loops fill every cell.
                    if (newState == null) continue;
                    mutable.set(minX + x, minY + y, minZ + z);
                    // The world is read again at write time, so a block a player changed while the
                    // passes ran is overwritten if the computed state differs.
                    BlockState current = level.getBlockState(mutable);
                    // Block states are shared canonical instances in Minecraft, so reference
                    // comparison finds cells the passes left as they were and avoids needless
                    // writes and claim lookups.
                    if (newState == current) continue;

                    // Leave claimed blocks alone in non-aggressive mode
                    if (!aggressive && claims.findClaimAt(level, mutable) != null) continue;

                    // Writes go bottom to top within each column, with columns visited in X then Z
                    // order.
                    level.setBlock(mutable, newState, BLOCK_UPDATE_FLAGS);
                }
            }
        }

        // Clean up entities inside the area
        cleanupEntities(level, minX + 1, minY, minZ + 1,
                maxX - 1, maxY, maxZ - 1, aggressive);

        // Claim restores pass no player, so only interactive restores get the outline and the
        // message, which reuses the activation key.
        if (player != null) {
            ClaimBounds visualBounds = ClaimBounds.rectangle(
                    minX + 1, minY, minZ + 1, maxX - 1, maxY, maxZ - 1);
            visualization.visualizeRestoreArea(player, level, visualBounds, clicked);
            feedback.send(player, FabricDenialFeedback.TextMode.SUCCESS,
                    MessageKey.RESTORE_NATURE_ACTIVATE);
        }
    }

    private void cleanupEntities(
            @NotNull ServerLevel level,
            int minX, int minY, int minZ,
            int maxX, int maxY, int maxZ,
            boolean aggressive) {
        // The box extends one past the inclusive X and Z maxima to cover whole blocks, while its
        // top stops at maxY.
        AABB box = new AABB(minX, minY, minZ, maxX + 1, maxY, maxZ + 1);
        // Every entity whose bounding box touches the area is returned. The block-position test
        // below narrows this, and entities of other kinds are left alone.
        List<Entity> entities = level.getEntities((Entity) null, box, e -> true);
        for (Entity entity : entities) {
            // Players and animals inside restored terrain have any suffocating block at their feet
            // and head cleared, even one the passes just placed.
            if (entity instanceof Player || entity instanceof Animal) {
                BlockPos feet = entity.blockPosition();
                if (isInBounds(feet, minX, maxX, minZ, maxZ)) {
                    // Outside aggressive mode, entities standing in a claim are skipped, matching
                    // the rule used for block writes.
                    if (aggressive || claims.findClaimAt(level, feet) == null) {
                        if (level.getBlockState(feet).isSuffocating(level, feet)) {
                            level.setBlock(feet, Blocks.AIR.defaultBlockState(), BLOCK_UPDATE_FLAGS);
                        }
                        BlockPos head = feet.above();
                        if (level.getBlockState(head).isSuffocating(level, head)) {
                            level.setBlock(head, Blocks.AIR.defaultBlockState(), BLOCK_UPDATE_FLAGS);
                        }
                    }
                }
            } else if (entity instanceof HangingEntity || entity instanceof ItemEntity) {
                // Hanging entities and dropped items inside the area are discarded rather than
                // moved.
                BlockPos pos = entity.blockPosition();
                if (isInBounds(pos, minX, maxX, minZ, maxZ)) {
                    if (aggressive || claims.findClaimAt(level, pos) == null) {
                        entity.discard();
                    }
                }
            }
        }
    }

    /**
     * Only X and Z are compared, inclusively; the query box already limits the vertical range.
     */
    private static boolean isInBounds(BlockPos pos, int minX, int maxX, int minZ, int maxZ) {
        return pos.getX() >= minX && pos.getX() <= maxX
                && pos.getZ() >= minZ && pos.getZ() <= maxZ;
    }

    // -- Block classification helpers ----------------------------------------

    private static boolean isSolid(@Nullable BlockState state) {
        // The air and liquid checks come first, so a null or a fluid never counts as a solid
        // neighbour.
        return state != null && !state.isAir() && !state.liquid() && state.isSolid();
    }

    /**
     * Only an exposed top of one of these kinds is re-covered with the surface block; any other
     * solid top stays as it is.
     */
    private static boolean isDirtOrStone(@NotNull BlockState state) {
        return state.is(Blocks.DIRT) || state.is(Blocks.STONE) || state.is(Blocks.COBBLESTONE)
                || state.is(Blocks.GRAVEL) || state.is(Blocks.DEEPSLATE);
    }

    /**
     * Narrower than isDirtOrStone, so gravel or dirt directly under the new surface is kept.
     */
    private static boolean isStone(@NotNull BlockState state) {
        return state.is(Blocks.STONE) || state.is(Blocks.COBBLESTONE) || state.is(Blocks.DEEPSLATE);
    }

    /**
     * Checked only where the cell below is air. Dirt, snow, short grass, ferns and logs are
     * removed in every mode, while grass blocks, stone and deepslate over air go only in
     * aggressive mode.
     */
    private static boolean isNotAllowedToHang(@NotNull BlockState state, boolean aggressive) {
        if (state.is(Blocks.DIRT) || state.is(Blocks.SNOW) || state.is(Blocks.SNOW_BLOCK)
                || state.is(Blocks.SHORT_GRASS) || state.is(Blocks.FERN) || state.is(Blocks.LARGE_FERN)
                || state.is(BlockTags.LOGS)) {
            return true;
        }
        if (aggressive) {
            return state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.STONE) || state.is(Blocks.DEEPSLATE);
        }
        return false;
    }

    private static boolean isPlayerBlock(@NotNull BlockState state, boolean isNether, boolean aggressive) {
        Block block = state.getBlock();
        // Blocks that are always player-placed
        if (block instanceof net.minecraft.world.level.block.SignBlock
                || block instanceof net.minecraft.world.level.block.WallSignBlock
                || block instanceof net.minecraft.world.level.block.CeilingHangingSignBlock
                || block instanceof net.minecraft.world.level.block.WallHangingSignBlock
                || block instanceof net.minecraft.world.level.block.FenceBlock
                || block instanceof net.minecraft.world.level.block.FenceGateBlock
                || block instanceof net.minecraft.world.level.block.WallBlock
                || block instanceof net.minecraft.world.level.block.DoorBlock
                || block instanceof net.minecraft.world.level.block.TrapDoorBlock
                || block instanceof net.minecraft.world.level.block.BaseRailBlock
                || block instanceof net.minecraft.world.level.block.SlabBlock
                || block instanceof net.minecraft.world.level.block.StairBlock
                || block instanceof net.minecraft.world.level.block.BedBlock
                || block instanceof net.minecraft.world.level.block.CarpetBlock
                || block instanceof net.minecraft.world.level.block.WoolCarpetBlock
                || block instanceof net.minecraft.world.level.block.IronBarsBlock
                || block instanceof net.minecraft.world.level.block.ButtonBlock
                || block instanceof net.minecraft.world.level.block.PressurePlateBlock
                || block instanceof net.minecraft.world.level.block.LeverBlock
                || block instanceof net.minecraft.world.level.block.AnvilBlock
                || block instanceof net.minecraft.world.level.block.ChestBlock
                || block instanceof net.minecraft.world.level.block.BarrelBlock
                || block instanceof net.minecraft.world.level.block.AbstractFurnaceBlock
                || block instanceof net.minecraft.world.level.block.CraftingTableBlock
                || block instanceof net.minecraft.world.level.block.DispenserBlock
                || block instanceof net.minecraft.world.level.block.DropperBlock
                || block instanceof net.minecraft.world.level.block.HopperBlock
                || block instanceof net.minecraft.world.level.block.ObserverBlock
                || block instanceof net.minecraft.world.level.block.NoteBlock
                || block instanceof net.minecraft.world.level.block.JukeboxBlock
                || block instanceof net.minecraft.world.level.block.piston.PistonBaseBlock
                || block instanceof net.minecraft.world.level.block.piston.PistonHeadBlock
                || block instanceof net.minecraft.world.level.block.piston.MovingPistonBlock
                || block instanceof net.minecraft.world.level.block.EnchantingTableBlock
                || block instanceof net.minecraft.world.level.block.BrewingStandBlock
                || block instanceof net.minecraft.world.level.block.CauldronBlock
                || block instanceof net.minecraft.world.level.block.EnderChestBlock
                || block instanceof net.minecraft.world.level.block.BeaconBlock
                || block instanceof net.minecraft.world.level.block.WebBlock
                || block instanceof net.minecraft.world.level.block.SpawnerBlock
                || block instanceof net.minecraft.world.level.block.TorchBlock
                || block instanceof net.minecraft.world.level.block.WallTorchBlock
                || block instanceof net.minecraft.world.level.block.LadderBlock
                || block instanceof net.minecraft.world.level.block.TntBlock) {
            // A match by block class covers every variant, for example every wood type of door or
            // every colour of bed.
            return true;
        }

        // Cobblestone and obsidian are in this group, so they are cleared in every mode.
        if (state.is(Blocks.FARMLAND)
                || state.is(BlockTags.IMPERMEABLE)
                || state.is(BlockTags.WOOL)
                || state.is(BlockTags.PLANKS)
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
        // Fire counts as placed only outside the Nether, while glowstone is removed only inside
        // it.
        if (!isNether && (state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE))) return true;
        if (isNether && state.is(Blocks.GLOWSTONE)) return true;

        // Aggressive mode also strips leaves, logs, bedrock, melon and pumpkin crops and stems,
        // and every listed ore.
        if (aggressive) {
            if (state.is(BlockTags.LEAVES)
                    || state.is(BlockTags.LOGS)
                    || state.is(Blocks.BEDROCK)
                    || state.is(Blocks.MELON) || state.is(Blocks.MELON_STEM)
                    || state.is(Blocks.ATTACHED_MELON_STEM)
                    || state.is(Blocks.PUMPKIN) || state.is(Blocks.PUMPKIN_STEM)
                    || state.is(Blocks.ATTACHED_PUMPKIN_STEM)
                    || state.is(Blocks.COAL_ORE) || state.is(Blocks.DEEPSLATE_COAL_ORE)
                    || state.is(Blocks.IRON_ORE) || state.is(Blocks.DEEPSLATE_IRON_ORE)
                    || state.is(Blocks.COPPER_ORE) || state.is(Blocks.DEEPSLATE_COPPER_ORE)
                    || state.is(Blocks.GOLD_ORE) || state.is(Blocks.DEEPSLATE_GOLD_ORE)
                    || state.is(Blocks.REDSTONE_ORE) || state.is(Blocks.DEEPSLATE_REDSTONE_ORE)
                    || state.is(Blocks.EMERALD_ORE) || state.is(Blocks.DEEPSLATE_EMERALD_ORE)
                    || state.is(Blocks.LAPIS_ORE) || state.is(Blocks.DEEPSLATE_LAPIS_ORE)
                    || state.is(Blocks.DIAMOND_ORE) || state.is(Blocks.DEEPSLATE_DIAMOND_ORE)
                    || state.is(Blocks.NETHER_GOLD_ORE) || state.is(Blocks.NETHER_QUARTZ_ORE)) {
                return true;
            }
        }
        return false;
    }

    // -- Processing steps -------------------------------------------------

    private static void removeHanging(BlockState[][][] snapshots, int sizeX, int sizeY, int sizeZ, boolean aggressive) {
        // Y starts at 1 because each cell needs the one below. The bottom-up scan means a cleared
        // cell is seen as air by the cell above, so dirt at 4, 5 and 6 over air at 3 is all
        // removed in one pass.
        for (int x = 1; x < sizeX - 1; x++) {
            for (int z = 1; z < sizeZ - 1; z++) {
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
     * Each interior cell is tested on its own, without neighbours, so scan order does not affect
     * the result.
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
     * Clears any solid cell with air on both X sides or on both Z sides, which also removes
     * pillars and one-wide natural ridges; the top row is not checked. A one-thick wall goes. A
     * two-thick one with solids at X 2 and 3 and air at 1 and 4 passes the X check, because each
     * cell has a solid neighbour.
     */
    private static void removeWalls(BlockState[][][] snapshots, int sizeX, int sizeY, int sizeZ) {
        for (int x = 1; x < sizeX - 1; x++) {
            for (int z = 1; z < sizeZ - 1; z++) {
                for (int y = 0; y < sizeY - 1; y++) {
                    BlockState state = snapshots[x][y][z];
                    // Null or non-solid cells, including air and liquids, are never treated as
                    // walls.
                    if (state == null || !isSolid(state)) continue;
                    // Check for wall (air on both X sides or on both Z sides)
                    BlockState west = snapshots[x - 1][y][z];
                    BlockState east = snapshots[x + 1][y][z];
                    if (west != null && east != null && west.isAir() && east.isAir()) {
                        snapshots[x][y][z] = Blocks.AIR.defaultBlockState();
                        continue;
                    }
                    BlockState north = snapshots[x][y][z - 1];
                    BlockState south = snapshots[x][y][z + 1];
                    if (north != null && south != null && north.isAir() && south.isAir()) {
                        snapshots[x][y][z] = Blocks.AIR.defaultBlockState();
                    }
                }
            }
        }
    }

    /**
     * Finds each interior column's highest cell that is not air, liquid or leaves, then fills air
     * below it that has solid neighbours on at least three horizontal sides; liquids stay. Fills
     * are seen by later cells, so a one-wide trench closes: its first cell has three solid sides,
     * and each filled cell becomes a solid side for the next.
     */
    private static void fillHoles(BlockState[][][] snapshots, int sizeX, int sizeY, int sizeZ, BlockState fillBlock) {
        for (int x = 1; x < sizeX - 1; x++) {
            for (int z = 1; z < sizeZ - 1; z++) {
                int surfaceY = -1;
                for (int y = sizeY - 1; y >= 0; y--) {
                    BlockState state = snapshots[x][y][z];
                    if (state != null && !state.isAir() && !state.liquid() && !state.is(BlockTags.LEAVES)) {
                        surfaceY = y;
                        break;
                    }
                }
                // No surface gives -1 and a surface on the bottom row gives 0; both leave the
                // column alone.
                if (surfaceY <= 0) continue;
                for (int y = 0; y < surfaceY; y++) {
                    if (snapshots[x][y][z] != null && snapshots[x][y][z].isAir()) {
                        int surrounded = 0;
                        // These bounds checks always pass for interior columns; the neighbour may
                        // lie in the read-only outer layer.
                        if (x > 0      && isSolid(snapshots[x-1][y][z])) surrounded++;
                        if (x < sizeX-1 && isSolid(snapshots[x+1][y][z])) surrounded++;
                        if (z > 0      && isSolid(snapshots[x][y][z-1])) surrounded++;
                        if (z < sizeZ-1 && isSolid(snapshots[x][y][z+1])) surrounded++;
                        if (surrounded >= 3) snapshots[x][y][z] = fillBlock;
                    }
                }
            }
        }
    }

    /**
     * Walks each column down from the second-highest row to the first solid cell with air directly
     * above, and stops there. Only a dirt- or stone-like top is replaced, and a stone-type cell
     * right under it becomes underBlock. A cell with water above is passed over, so the search can
     * continue to a lower floor. In a plain biome, dirt at 11 over stone at 10 under air becomes
     * grass over dirt.
     */
    private static void coverSurface(BlockState[][][] snapshots, int sizeX, int sizeY, int sizeZ,
            BlockState surfaceBlock, BlockState underBlock) {
        for (int x = 1; x < sizeX - 1; x++) {
            for (int z = 1; z < sizeZ - 1; z++) {
                for (int y = sizeY - 2; y >= 0; y--) {
                    BlockState state = snapshots[x][y][z];
                    BlockState above = snapshots[x][y + 1][z];
                    if (state == null || above == null) continue;
                    if (isSolid(state) && above.isAir()) {
                        if (isDirtOrStone(state)) {
                            snapshots[x][y][z] = surfaceBlock;
                            if (y > 0) {
                                BlockState under = snapshots[x][y - 1][z];
                                if (under != null && isStone(under)) {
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
     * Holes are filled with dirt in any dimension that is neither the Nether nor the End.
     */
    private static BlockState getFillBlock(boolean isNether, boolean isEnd) {
        if (isNether) return Blocks.NETHERRACK.defaultBlockState();
        if (isEnd) return Blocks.END_STONE.defaultBlockState();
        return Blocks.DIRT.defaultBlockState();
    }

    /**
     * Names are checked in order, so "SNOWY_BEACH" gets sand, "WOODED_BADLANDS" red sand,
     * "MUSHROOM_FIELDS" mycelium, and any unmatched name grass.
     */
    private static BlockState getSurfaceBlock(boolean isNether, boolean isEnd, String biome) {
        if (isNether) return Blocks.NETHERRACK.defaultBlockState();
        if (isEnd) return Blocks.END_STONE.defaultBlockState();
        if (biome.contains("DESERT") || biome.contains("BEACH")) return Blocks.SAND.defaultBlockState();
        if (biome.contains("BADLANDS") || biome.contains("MESA")) return Blocks.RED_SAND.defaultBlockState();
        if (biome.contains("MUSHROOM")) return Blocks.MYCELIUM.defaultBlockState();
        return Blocks.GRASS_BLOCK.defaultBlockState();
    }

    /**
     * Mirrors the surface choice, except that mushroom biomes fall through to dirt under the
     * mycelium.
     */
    private static BlockState getUnderSurfaceBlock(boolean isNether, boolean isEnd, String biome) {
        if (isNether) return Blocks.NETHERRACK.defaultBlockState();
        if (isEnd) return Blocks.END_STONE.defaultBlockState();
        if (biome.contains("DESERT") || biome.contains("BEACH")) return Blocks.SAND.defaultBlockState();
        if (biome.contains("BADLANDS") || biome.contains("MESA")) return Blocks.RED_SAND.defaultBlockState();
        return Blocks.DIRT.defaultBlockState();
    }
}
