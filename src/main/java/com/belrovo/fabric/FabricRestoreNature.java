/*
 * Lets players switch into restore-nature modes by command, then rebuilds a box of terrain either
 * around a clicked block (restoreAt) or over a whole small claim (restoreClaim). Both paths copy
 * every block state in the box into a three-dimensional array on the server thread.
 * processSnapshots then rewrites that copy in a fixed order of passes on a pool thread.
 * applyChanges writes the differences back on the server thread and clears entities in the area.
 * The only per-player state held here is fillRadii, alongside the mode kept in FabricClaimModes;
 * both are dropped on disconnect.
 */
package com.belrovo.fabric;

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

import net.minecraft.class_1297;
import net.minecraft.class_1429;
import net.minecraft.class_1530;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2199;
import net.minecraft.class_2238;
import net.minecraft.class_2241;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2260;
import net.minecraft.class_2269;
import net.minecraft.class_2281;
import net.minecraft.class_2304;
import net.minecraft.class_2315;
import net.minecraft.class_2323;
import net.minecraft.class_2325;
import net.minecraft.class_2331;
import net.minecraft.class_2336;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2354;
import net.minecraft.class_2363;
import net.minecraft.class_2377;
import net.minecraft.class_238;
import net.minecraft.class_2387;
import net.minecraft.class_2389;
import net.minecraft.class_2399;
import net.minecraft.class_2401;
import net.minecraft.class_2426;
import net.minecraft.class_2428;
import net.minecraft.class_2440;
import net.minecraft.class_2478;
import net.minecraft.class_2482;
import net.minecraft.class_2496;
import net.minecraft.class_2510;
import net.minecraft.class_2527;
import net.minecraft.class_2530;
import net.minecraft.class_2533;
import net.minecraft.class_2544;
import net.minecraft.class_2551;
import net.minecraft.class_2555;
import net.minecraft.class_2560;
import net.minecraft.class_2577;
import net.minecraft.class_2665;
import net.minecraft.class_2667;
import net.minecraft.class_2671;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_3708;
import net.minecraft.class_5546;
import net.minecraft.class_5815;
import net.minecraft.class_7713;
import net.minecraft.class_7715;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

final class FabricRestoreNature {
    /**
     * Half-width around the clicked block for the basic and aggressive modes: a radius of 5
     * snapshots an 11 by 11 column footprint. The outermost ring is only read as neighbours, so 9
     * by 9 columns can change.
     */
    private static final int DEFAULT_RESTORE_RADIUS = 5;
    /**
     * Used by restoreFill when no number is given, and by restoreAt when the player has no stored
     * radius.
     */
    private static final int DEFAULT_FILL_RADIUS = 2;
    /**
     * Every fill radius is clamped into MIN_FILL_RADIUS..MAX_FILL_RADIUS. For example, "fill 50"
     * is stored as 10 and "fill 0" as 1.
     */
    private static final int MIN_FILL_RADIUS = 1;
    private static final int MAX_FILL_RADIUS = 10;
    /**
     * Passed unchanged to every method_8652 call, so restored blocks and entity-cleared blocks are
     * written the same way.
     */
    private static final int BLOCK_UPDATE_FLAGS = 3;

    private final FabricClaimRepository claims;
    private final FabricFakeBlockVisualization visualization;
    private final FabricDenialFeedback feedback;
    private final FabricClaimModes modes;
    private final FabricSettings settings;
    private final Logger logger;
    /**
     * Written only by restoreFill and removed only by clear. restoreAt reads it with
     * DEFAULT_FILL_RADIUS as the fallback, and clamps it again before use.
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

    /**
     * Without this hook, a player's fillRadii entry and restore mode would outlive their session.
     */
    void register() {
        ModPlatform.current().onPlayerDisconnect((player, server) -> clear(player.method_5667()));
    }

    /**
     * The mode is reset to BASIC only if it is one of the restore modes (per isRestoreNature), so
     * any other mode the player holds is left as it was.
     */
    void clear(@NotNull UUID playerId) {
        fillRadii.remove(playerId);
        FabricClaimModes.Mode current = modes.mode(playerId);
        if (current.isRestoreNature()) {
            modes.set(playerId, FabricClaimModes.Mode.BASIC);
        }
    }

    /**
     * The first argument is matched case-insensitively, and the remaining arguments are forwarded.
     * For example, ["FILL", "4"] calls restoreFill(["4"]). Any other first word falls through to
     * restoreNature, and that word is dropped. Every path returns true, including when the sender
     * is not a player.
     */
    boolean restoreCommand(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args) {
        class_3222 player = sender.requirePlayer();
        if (player == null) return true;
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

    /**
     * Only arms the mode after the permission check. The actual rewriting happens later, when
     * restoreAt is called with RESTORE_NATURE.
     */
    boolean restoreNature(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args) {
        class_3222 player = sender.requirePlayer();
        if (player == null) return true;
        if (!sender.checkPermission("griefprevention.restorenature")) return true;

        modes.set(player.method_5667(), FabricClaimModes.Mode.RESTORE_NATURE);
        sender.send(FabricDenialFeedback.TextMode.SUCCESS, MessageKey.RESTORE_NATURE_ACTIVATE);
        return true;
    }

    /**
     * Uses its own permission node. restoreAt checks the same node again when the aggressive mode
     * is used.
     */
    boolean restoreAggressive(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args) {
        class_3222 player = sender.requirePlayer();
        if (player == null) return true;
        if (!sender.checkPermission("griefprevention.restorenatureaggressive")) return true;

        modes.set(player.method_5667(), FabricClaimModes.Mode.RESTORE_NATURE_AGGRESSIVE);
        sender.send(FabricDenialFeedback.TextMode.SUCCESS, MessageKey.RESTORE_NATURE_AGGRESSIVE_ACTIVATE);
        return true;
    }

    /**
     * Fill mode shares the aggressive permission node. In restoreAt, however, it is not treated as
     * aggressive, so claimed positions are still skipped.
     */
    boolean restoreFill(@NotNull FabricCommandSender sender, @NotNull String @NotNull [] args) {
        class_3222 player = sender.requirePlayer();
        if (player == null) return true;
        if (!sender.checkPermission("griefprevention.restorenatureaggressive")) return true;

        int radius = DEFAULT_FILL_RADIUS;
        // A non-numeric argument is ignored and the default of 2 is kept. A value such as "-3" is
        // clamped up to 1.
        if (args.length > 0) {
            try {
                radius = Math.max(MIN_FILL_RADIUS, Math.min(MAX_FILL_RADIUS, Integer.parseInt(args[0])));
            } catch (NumberFormatException ignored) {}
        }

        // The radius is stored before the mode is switched, so the first restoreAt in fill mode
        // already sees it.
        fillRadii.put(player.method_5667(), radius);
        modes.set(player.method_5667(), FabricClaimModes.Mode.RESTORE_NATURE_FILL);
        sender.send(FabricDenialFeedback.TextMode.SUCCESS, MessageKey.FILL_MODE_ACTIVE, String.valueOf(radius));
        return true;
    }

    /**
     * Always returns a new array. For zero or one argument it is empty; otherwise it holds every
     * argument after the first.
     */
    private static String[] tail(String[] args) {
        return args.length <= 1 ? new String[0] : Arrays.copyOfRange(args, 1, args.length);
    }

    /**
     * Never runs for admin claims, and is always non-aggressive with nobody notified. With
     * aggressive false, applyChanges skips every position that findClaimAt still reports as
     * claimed when the write happens.
     */
    void restoreClaim(@NotNull class_3218 level, @NotNull ClaimSnapshot claim, long delayTicks) {
        if (claim.adminClaim()) return;
        ClaimBounds bounds = claim.bounds();
        int xWidth = bounds.xLength();
        int zWidth = bounds.zLength();
        int area = bounds.area();
        // Size cap: a 100 by 100 claim (area 10,000) passes. A 101 by 100 claim is rejected by
        // area, and a 300 by 10 claim is rejected by width even though its area is only 3,000.
        if (area > 10_000 || xWidth > 250 || zWidth > 250) return;

        // The delay is converted to milliseconds, so 40 ticks waits 2,000 ms. The delayed task
        // then re-posts restoreArea to the server executor, so the world reads run there rather
        // than on the timer thread.
        if (delayTicks > 0L) {
            // One server tick is 50 ms.
            CompletableFuture.delayedExecutor(delayTicks * 50L, TimeUnit.MILLISECONDS)
                    .execute(() -> level.method_8503().execute(() -> restoreArea(level, bounds, false, null)));
        } else {
            level.method_8503().execute(() -> restoreArea(level, bounds, false, null));
        }
    }

    /**
     * Unlike restoreAt, this pads the claim by one block on each side. Every claim column is then
     * an interior column that the passes may change, while the padding ring is only read.
     */
    private void restoreArea(
            @NotNull class_3218 level,
            @NotNull ClaimBounds bounds,
            boolean aggressive,
            @Nullable class_3222 notify) {
        // Pad by one block so the edge columns have neighbours to inspect.
        int minX = bounds.minX() - 1;
        int maxX = bounds.maxX() + 1;
        int minZ = bounds.minZ() - 1;
        int maxZ = bounds.maxZ() + 1;
        // The vertical range starts 15 below method_8615, but never below method_31607. Rows run
        // from minY up to maxY - 1, because sizeY is maxY - minY.
        int minY = Math.max(level.method_31607(), level.method_8615() - 15);
        int maxY = level.method_31600();

        int sizeX = maxX - minX + 1;
        int sizeY = Math.max(0, maxY - minY);
        int sizeZ = maxZ - minZ + 1;
        // The padded box is always at least 3 wide when the bounds span one or more blocks. This
        // guard mainly stops an empty or inverted height range.
        if (sizeX < 3 || sizeZ < 3 || sizeY <= 0) return;

        // Indices are offsets from the padded minimum corner: snapshots[x][y][z] holds the state
        // at (minX + x, minY + y, minZ + z). It is filled completely here before the async passes
        // start.
        class_2680[][][] snapshots = new class_2680[sizeX][sizeY][sizeZ];
        class_2338.class_2339 cursor = new class_2338.class_2339();
        for (int x = 0; x < sizeX; x++) {
            for (int z = 0; z < sizeZ; z++) {
                for (int y = 0; y < sizeY; y++) {
                    cursor.method_10103(minX + x, minY + y, minZ + z);
                    snapshots[x][y][z] = level.method_8320(cursor);
                }
            }
        }

        // The Y coordinate is clamped into the snapshot's row range. This position is used for the
        // biome lookup and is passed to applyChanges as the clicked block, though nothing is
        // visualised because notify is null here.
        class_2338 center = new class_2338((minX + maxX) / 2, Math.min(maxY - 1, Math.max(minY, level.method_8615())), (minZ + maxZ) / 2);
        // The biome key path is upper-cased so that getSurfaceBlock's substring tests, such as
        // "DESERT", match.
        String biomeName = level.method_23753(center).method_40230().map(k -> k.method_29177().method_12832()).orElse("").toUpperCase(Locale.ROOT);
        boolean isNether = level.method_27983() == class_1937.field_25180;
        boolean isEnd = level.method_27983() == class_1937.field_25181;

        // Compute the changes off-thread, then apply them on the server thread.
        CompletableFuture.runAsync(() -> processSnapshots(snapshots, sizeX, sizeY, sizeZ, isNether, isEnd, biomeName, aggressive))
                .thenRun(() -> level.method_8503().execute(() ->
                        applyChanges(notify, level, center, snapshots, minX, minY, minZ, maxX, maxY, maxZ, sizeX, sizeY, sizeZ, aggressive)));
    }

    /**
     * Permission is checked on every use, not only when the mode was armed. No bounding padding is
     * applied, so with radius r only the inner 2r - 1 columns per side can change.
     */
    void restoreAt(@NotNull class_3222 player, @NotNull class_3218 level, @NotNull class_2338 clicked, @NotNull FabricClaimModes.Mode mode) {
        String requiredPermission = mode == FabricClaimModes.Mode.RESTORE_NATURE_AGGRESSIVE || mode == FabricClaimModes.Mode.RESTORE_NATURE_FILL
                ? "griefprevention.restorenatureaggressive"
                : "griefprevention.restorenature";
        if (!claims.hasPermission(player, requiredPermission)) {
            feedback.sendRateLimitedError(player, MessageKey.NO_BUILD_PERMISSION, "an administrator");
            return;
        }
        // Basic and aggressive modes always use radius 5. Only fill mode reads the stored radius,
        // and it is clamped again in case the map holds an out-of-range value.
        int radius = DEFAULT_RESTORE_RADIUS;
        if (mode == FabricClaimModes.Mode.RESTORE_NATURE_FILL) {
            radius = fillRadii.getOrDefault(player.method_5667(), DEFAULT_FILL_RADIUS);
            radius = Math.max(MIN_FILL_RADIUS, Math.min(MAX_FILL_RADIUS, radius));
        }
        // Fill mode counts as non-aggressive here, so it uses the lighter block lists and respects
        // claims.
        boolean aggressive = mode == FabricClaimModes.Mode.RESTORE_NATURE_AGGRESSIVE;
        int centerX = clicked.method_10263();
        int centerZ = clicked.method_10260();
        // The snapshot spans the full method_31607..method_31600 height. With radius 5 and a
        // 384-row span, that is 11 × 384 × 11 = 46,464 reads on the server thread. Aggressive mode
        // strips bedrock, so it starts 15 below method_8615, never below method_31607.
        int minY = aggressive ? Math.max(level.method_31607(), level.method_8615() - 15) : level.method_31607();
        int maxY = level.method_31600();
        int minX = centerX - radius;
        int maxX = centerX + radius;
        int minZ = centerZ - radius;
        int maxZ = centerZ + radius;

        int sizeX = maxX - minX + 1;
        int sizeY = maxY - minY;
        int sizeZ = maxZ - minZ + 1;

        // Sent before any work starts. The success message comes later, from applyChanges.
        feedback.sendText(player, FabricDenialFeedback.TextMode.INFO, "Restoring nature in the selected area...");

        class_2680[][][] snapshots = new class_2680[sizeX][sizeY][sizeZ];
        class_2338.class_2339 cursor = new class_2338.class_2339();
        for (int x = 0; x < sizeX; x++) {
            for (int z = 0; z < sizeZ; z++) {
                for (int y = 0; y < sizeY; y++) {
                    cursor.method_10103(minX + x, minY + y, minZ + z);
                    snapshots[x][y][z] = level.method_8320(cursor);
                }
            }
        }

        String biomeName = level.method_23753(clicked).method_40230().map(k -> k.method_29177().method_12832()).orElse("").toUpperCase(Locale.ROOT);
        boolean isNether = level.method_27983() == class_1937.field_25180;
        boolean isEnd = level.method_27983() == class_1937.field_25181;

        // If processSnapshots throws, the thenRun stage is skipped, so nothing is written and the
        // player never gets the success message.
        CompletableFuture.runAsync(() -> processSnapshots(snapshots, sizeX, sizeY, sizeZ, isNether, isEnd, biomeName, aggressive))
                .thenRun(() -> level.method_8503().execute(() ->
                        applyChanges(player, level, clicked, snapshots, minX, minY, minZ, maxX, maxY, maxZ, sizeX, sizeY, sizeZ, aggressive)));
    }

    /**
     * Every pass rewrites the same array in place and sees what earlier passes did. The final
     * removeHanging catches blocks left unsupported by wall removal and surface covering. All
     * passes skip the outer x and z ring, which serves only as neighbour data.
     */
    private static void processSnapshots(
            class_2680[][][] snapshots,
            int sizeX,
            int sizeY,
            int sizeZ,
            boolean isNether,
            boolean isEnd,
            String biomeName,
            boolean aggressive) {
        // The first removeHanging runs before removePlayerBlocks, so a listed block resting on a
        // player block is not yet seen as hanging. The final pass handles that case.
        removeHanging(snapshots, sizeX, sizeY, sizeZ, aggressive);
        removePlayerBlocks(snapshots, sizeX, sizeY, sizeZ, isNether, aggressive);
        removeWalls(snapshots, sizeX, sizeY, sizeZ);

        class_2680 fillBlock = getFillBlock(isNether, isEnd);
        fillHoles(snapshots, sizeX, sizeY, sizeZ, fillBlock);

        class_2680 surfaceBlock = getSurfaceBlock(isNether, isEnd, biomeName);
        class_2680 underBlock = getUnderSurfaceBlock(isNether, isEnd, biomeName);
        coverSurface(snapshots, sizeX, sizeY, sizeZ, surfaceBlock, underBlock);
        removeHanging(snapshots, sizeX, sizeY, sizeZ, aggressive);
    }

    /**
     * y rises from 1, so clearing a cell makes the cell above it see air below within the same
     * sweep. For example, listed blocks at y = 4, 5 and 6 over air at y = 3 are all cleared in one
     * call. Row 0 is never cleared because it has nothing below it.
     */
    private static void removeHanging(class_2680[][][] snapshots, int sizeX, int sizeY, int sizeZ, boolean aggressive) {
        for (int x = 1; x < sizeX - 1; x++) {
            for (int z = 1; z < sizeZ - 1; z++) {
                for (int y = 1; y < sizeY; y++) {
                    class_2680 state = snapshots[x][y][z];
                    class_2680 below = snapshots[x][y - 1][z];
                    if (state == null || below == null) continue;
                    if (below.method_26215() && isNotAllowedToHang(state, aggressive)) {
                        snapshots[x][y][z] = class_2246.field_10124.method_9564();
                    }
                }
            }
        }
    }

    /**
     * Covers every row, including row 0, and replaces whatever isPlayerBlock matches with
     * field_10124.
     */
    private static void removePlayerBlocks(class_2680[][][] snapshots, int sizeX, int sizeY, int sizeZ, boolean isNether, boolean aggressive) {
        for (int x = 1; x < sizeX - 1; x++) {
            for (int z = 1; z < sizeZ - 1; z++) {
                for (int y = 0; y < sizeY; y++) {
                    class_2680 state = snapshots[x][y][z];
                    if (state == null) continue;
                    if (isPlayerBlock(state, isNether, aggressive)) {
                        snapshots[x][y][z] = class_2246.field_10124.method_9564();
                    }
                }
            }
        }
    }

    /**
     * Clears a solid cell that has air on both x sides or on both z sides, which is a wall one
     * block thick. A two-thick wall survives, because each of its cells has a solid neighbour on
     * one side. The top row is skipped.
     */
    private static void removeWalls(class_2680[][][] snapshots, int sizeX, int sizeY, int sizeZ) {
        for (int x = 1; x < sizeX - 1; x++) {
            for (int z = 1; z < sizeZ - 1; z++) {
                for (int y = 0; y < sizeY - 1; y++) {
                    class_2680 state = snapshots[x][y][z];
                    if (state == null || !isSolid(state)) continue;

                    class_2680 left = snapshots[x - 1][y][z];
                    class_2680 right = snapshots[x + 1][y][z];
                    if (left != null && right != null && left.method_26215() && right.method_26215()) {
                        snapshots[x][y][z] = class_2246.field_10124.method_9564();
                        continue;
                    }

                    class_2680 front = snapshots[x][y][z - 1];
                    class_2680 back = snapshots[x][y][z + 1];
                    if (front != null && back != null && front.method_26215() && back.method_26215()) {
                        snapshots[x][y][z] = class_2246.field_10124.method_9564();
                    }
                }
            }
        }
    }

    /**
     * The surface is the highest cell that is not air, not method_51176, and not tagged
     * field_15503. A column whose surface is in row 0, or that has none, is left alone.
     */
    private static void fillHoles(class_2680[][][] snapshots, int sizeX, int sizeY, int sizeZ, class_2680 fillBlock) {
        for (int x = 1; x < sizeX - 1; x++) {
            for (int z = 1; z < sizeZ - 1; z++) {
                int surfaceY = -1;
                for (int y = sizeY - 1; y >= 0; y--) {
                    class_2680 state = snapshots[x][y][z];
                    if (state != null && !state.method_26215() && !state.method_51176() && !state.method_26164(class_3481.field_15503)) {
                        surfaceY = y;
                        break;
                    }
                }
                if (surfaceY <= 0) continue;

                // Fill air below the surface that is mostly enclosed by solid blocks.
                for (int y = 0; y < surfaceY; y++) {
                    class_2680 state = snapshots[x][y][z];
                    if (state == null || !state.method_26215()) continue;
                    int solidNeighbors = 0;
                    if (x > 0 && isSolid(snapshots[x - 1][y][z])) solidNeighbors++;
                    if (x < sizeX - 1 && isSolid(snapshots[x + 1][y][z])) solidNeighbors++;
                    if (z > 0 && isSolid(snapshots[x][y][z - 1])) solidNeighbors++;
                    if (z < sizeZ - 1 && isSolid(snapshots[x][y][z + 1])) solidNeighbors++;
                    if (solidNeighbors >= 3) {
                        snapshots[x][y][z] = fillBlock;
                    }
                }
            }
        }
    }

    /**
     * For each interior column, only the topmost solid cell that has air directly above is
     * considered.
     */
    private static void coverSurface(
            class_2680[][][] snapshots,
            int sizeX,
            int sizeY,
            int sizeZ,
            class_2680 surfaceBlock,
            class_2680 underBlock) {
        for (int x = 1; x < sizeX - 1; x++) {
            for (int z = 1; z < sizeZ - 1; z++) {
                // Starts one row below the top, since the top row has no cell above it to test.
                for (int y = sizeY - 2; y >= 0; y--) {
                    class_2680 state = snapshots[x][y][z];
                    class_2680 above = snapshots[x][y + 1][z];
                    if (state == null || above == null) continue;
                    if (!isSolid(state) || !above.method_26215()) continue;

                    // If that top cell is not dirt or stone, for example field_10219, the column
                    // is left unchanged. The break below still stops the search.
                    if (isDirtOrStone(state)) {
                        snapshots[x][y][z] = surfaceBlock;
                        if (y > 0) {
                            class_2680 below = snapshots[x][y - 1][z];
                            // Only stone, not dirt, directly under the new surface becomes
                            // underBlock. A dirt layer below therefore keeps its dirt.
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

    /**
     * Runs on the server thread. Cells are compared by identity, so only positions whose state
     * differs from the live world are written. The padding ring is never written.
     */
    private void applyChanges(
            @Nullable class_3222 player,
            @NotNull class_3218 level,
            @NotNull class_2338 clicked,
            class_2680[][][] snapshots,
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
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int x = 1; x < sizeX - 1; x++) {
            for (int z = 1; z < sizeZ - 1; z++) {
                for (int y = 0; y < sizeY; y++) {
                    class_2680 newState = snapshots[x][y][z];
                    if (newState == null) continue;
                    pos.method_10103(minX + x, minY + y, minZ + z);
                    class_2680 current = level.method_8320(pos);
                    if (newState == current) continue;
                    // Without the aggressive flag, any position that findClaimAt reports as
                    // claimed at write time is left untouched, even if the passes changed it in
                    // the array.
                    if (!aggressive && claims.findClaimAt(level, pos) != null) continue;
                    level.method_8652(pos, newState, BLOCK_UPDATE_FLAGS);
                }
            }
        }

        // The box is inset by one block to match the columns this method can write.
        cleanupEntities(level, minX + 1, minY, minZ + 1, maxX - 1, maxY, maxZ - 1, aggressive);

        if (player != null) {
            // Covers the full snapshot height from minY to maxY, inset in x and z like the written
            // area.
            ClaimBounds visualBounds = ClaimBounds.rectangle(minX + 1, minY, minZ + 1, maxX - 1, maxY, maxZ - 1);
            visualization.visualizeRestoreArea(player, level, visualBounds, clicked);
            feedback.send(player, FabricDenialFeedback.TextMode.SUCCESS, MessageKey.RESTORE_NATURE_ACTIVATE);
        }
    }

    /**
     * Receives inclusive block bounds. Entities matched as class_1657 or class_1429 get the blocks
     * at their feet and head cleared. Entities matched as class_1530 or class_1542 are removed
     * with method_31472.
     */
    private void cleanupEntities(@NotNull class_3218 level, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, boolean aggressive) {
        // The maximum x and z are increased by one so the box reaches the far face of the last
        // block column.
        class_238 box = new class_238(minX, minY, minZ, maxX + 1, maxY, maxZ + 1);
        for (class_1297 entity : level.method_8333(null, box, e -> true)) {
            if (entity instanceof class_1657 || entity instanceof class_1429) {
                // Clear the blocks at feet and head so players and animals are not suffocated.
                class_2338 feet = entity.method_24515();
                // The query box can catch an entity whose block position rounds outside the
                // bounds, so each position is checked again.
                if (!isInBounds(feet, minX, maxX, minZ, maxZ)) continue;
                // The claim check is made at the feet only. The head block one above follows that
                // same decision.
                if (!aggressive && claims.findClaimAt(level, feet) != null) continue;
                if (level.method_8320(feet).method_26228(level, feet)) {
                    level.method_8652(feet, class_2246.field_10124.method_9564(), BLOCK_UPDATE_FLAGS);
                }
                class_2338 head = feet.method_10084();
                if (level.method_8320(head).method_26228(level, head)) {
                    level.method_8652(head, class_2246.field_10124.method_9564(), BLOCK_UPDATE_FLAGS);
                }
            } else if (entity instanceof class_1530 || entity instanceof class_1542) {
                class_2338 pos = entity.method_24515();
                if (!isInBounds(pos, minX, maxX, minZ, maxZ)) continue;
                if (!aggressive && claims.findClaimAt(level, pos) != null) continue;
                entity.method_31472();
            }
        }
    }

    /**
     * Both ends are inclusive, and Y is not checked.
     */
    private static boolean isInBounds(class_2338 pos, int minX, int maxX, int minZ, int maxZ) {
        return pos.method_10263() >= minX && pos.method_10263() <= maxX && pos.method_10260() >= minZ && pos.method_10260() <= maxZ;
    }

    /**
     * Returns false for null, so neighbour checks that land on a missing cell never count as
     * solid.
     */
    private static boolean isSolid(@Nullable class_2680 state) {
        return state != null && !state.method_26215() && !state.method_51176() && state.method_51367();
    }

    /**
     * Only states from this list are replaced with the surface block by coverSurface.
     */
    private static boolean isDirtOrStone(@NotNull class_2680 state) {
        return state.method_27852(class_2246.field_10566)
                || state.method_27852(class_2246.field_10340)
                || state.method_27852(class_2246.field_10445)
                || state.method_27852(class_2246.field_10255)
                || state.method_27852(class_2246.field_28888);
    }

    /**
     * A subset of isDirtOrStone that leaves out field_10566 and field_10255. Those stay as they
     * are when they sit below a new surface.
     */
    private static boolean isStone(@NotNull class_2680 state) {
        return state.method_27852(class_2246.field_10340)
                || state.method_27852(class_2246.field_10445)
                || state.method_27852(class_2246.field_28888);
    }

    /**
     * The base list applies in every mode, including field_10566 and anything tagged field_15475.
     * Aggressive mode also clears unsupported field_10219, field_10340 and field_28888.
     */
    private static boolean isNotAllowedToHang(@NotNull class_2680 state, boolean aggressive) {
        if (state.method_27852(class_2246.field_10566)
                || state.method_27852(class_2246.field_10477)
                || state.method_27852(class_2246.field_10491)
                || state.method_27852(class_2246.field_10479)
                || state.method_27852(class_2246.field_10112)
                || state.method_27852(class_2246.field_10313)
                || state.method_26164(class_3481.field_15475)) {
            return true;
        }
        if (aggressive) {
            return state.method_27852(class_2246.field_10219)
                    || state.method_27852(class_2246.field_10340)
                    || state.method_27852(class_2246.field_28888);
        }
        return false;
    }

    /**
     * Checks run in tiers. First comes a block-class test, then fixed states and tags, then
     * dimension-dependent states, and finally the extra aggressive-only list. The first tier that
     * matches returns true.
     */
    private static boolean isPlayerBlock(@NotNull class_2680 state, boolean isNether, boolean aggressive) {
        class_2248 block = state.method_26204();
        if (block instanceof class_2478
                || block instanceof class_2551
                || block instanceof class_7713
                || block instanceof class_7715
                || block instanceof class_2354
                || block instanceof class_2349
                || block instanceof class_2544
                || block instanceof class_2323
                || block instanceof class_2533
                || block instanceof class_2241
                || block instanceof class_2482
                || block instanceof class_2510
                || block instanceof class_2244
                || block instanceof class_2577
                || block instanceof class_5815
                || block instanceof class_2389
                || block instanceof class_2269
                || block instanceof class_2440
                || block instanceof class_2401
                || block instanceof class_2199
                || block instanceof class_2281
                || block instanceof class_3708
                || block instanceof class_2363
                || block instanceof class_2304
                || block instanceof class_2315
                || block instanceof class_2325
                || block instanceof class_2377
                || block instanceof class_2426
                || block instanceof class_2428
                || block instanceof class_2387
                || block instanceof class_2665
                || block instanceof class_2671
                || block instanceof class_2667
                || block instanceof class_2331
                || block instanceof class_2260
                || block instanceof class_5546
                || block instanceof class_2336
                || block instanceof class_2238
                || block instanceof class_2560
                || block instanceof class_2496
                || block instanceof class_2527
                || block instanceof class_2555
                || block instanceof class_2399
                || block instanceof class_2530) {
            return true;
        }

        // field_10445 is listed here and also in isStone. removePlayerBlocks therefore clears it
        // before coverSurface could ever treat it as stone.
        if (state.method_27852(class_2246.field_10362)
                || state.method_26164(class_3481.field_15490)
                || state.method_26164(class_3481.field_15481)
                || state.method_26164(class_3481.field_15471)
                || state.method_27852(class_2246.field_10445)
                || state.method_27852(class_2246.field_9989)
                || state.method_27852(class_2246.field_10056)
                || state.method_27852(class_2246.field_10065)
                || state.method_27852(class_2246.field_10416)
                || state.method_27852(class_2246.field_10552)
                || state.method_27852(class_2246.field_10104)
                || state.method_27852(class_2246.field_37557)
                || state.method_27852(class_2246.field_10266)
                || state.method_27852(class_2246.field_10540)
                || state.method_27852(class_2246.field_22423)
                || state.method_27852(class_2246.field_10009)
                || state.method_27852(class_2246.field_10147)
                || state.method_27852(class_2246.field_10504)
                || state.method_27852(class_2246.field_40276)) {
            return true;
        }
        // These two states are removed everywhere except the nether.
        if (!isNether && (state.method_27852(class_2246.field_10036) || state.method_27852(class_2246.field_22089))) {
            return true;
        }
        // field_10171 is removed only in the nether.
        if (isNether && state.method_27852(class_2246.field_10171)) {
            return true;
        }

        // The aggressive-only list includes states tagged field_15503 and field_15475, so those
        // are cleared wherever they are found, not only when hanging.
        if (aggressive) {
            return state.method_26164(class_3481.field_15503)
                    || state.method_26164(class_3481.field_15475)
                    || state.method_27852(class_2246.field_9987)
                    || state.method_27852(class_2246.field_46283)
                    || state.method_27852(class_2246.field_46287)
                    || state.method_27852(class_2246.field_46285)
                    || state.method_27852(class_2246.field_46282)
                    || state.method_27852(class_2246.field_46286)
                    || state.method_27852(class_2246.field_46284)
                    || state.method_27852(class_2246.field_10418)
                    || state.method_27852(class_2246.field_29219)
                    || state.method_27852(class_2246.field_10212)
                    || state.method_27852(class_2246.field_29027)
                    || state.method_27852(class_2246.field_27120)
                    || state.method_27852(class_2246.field_29221)
                    || state.method_27852(class_2246.field_10571)
                    || state.method_27852(class_2246.field_29026)
                    || state.method_27852(class_2246.field_10080)
                    || state.method_27852(class_2246.field_29030)
                    || state.method_27852(class_2246.field_10013)
                    || state.method_27852(class_2246.field_29220)
                    || state.method_27852(class_2246.field_10090)
                    || state.method_27852(class_2246.field_29028)
                    || state.method_27852(class_2246.field_10442)
                    || state.method_27852(class_2246.field_29029)
                    || state.method_27852(class_2246.field_23077)
                    || state.method_27852(class_2246.field_10213);
        }
        return false;
    }

    /**
     * The nether is tested before the end, and any other dimension gets field_10566.
     */
    private static class_2680 getFillBlock(boolean isNether, boolean isEnd) {
        if (isNether) return class_2246.field_10515.method_9564();
        if (isEnd) return class_2246.field_10471.method_9564();
        return class_2246.field_10566.method_9564();
    }

    /**
     * Tests run in order and the first match wins. For example, a biome path "desert" becomes
     * "DESERT" and selects field_10102. A name matching none of the tests gets field_10219.
     */
    private static class_2680 getSurfaceBlock(boolean isNether, boolean isEnd, String biomeName) {
        if (isNether) return class_2246.field_10515.method_9564();
        if (isEnd) return class_2246.field_10471.method_9564();
        if (biomeName.contains("DESERT") || biomeName.contains("BEACH")) {
            return class_2246.field_10102.method_9564();
        }
        if (biomeName.contains("BADLANDS") || biomeName.contains("MESA")) {
            return class_2246.field_10534.method_9564();
        }
        if (biomeName.contains("MUSHROOM")) {
            return class_2246.field_10402.method_9564();
        }
        return class_2246.field_10219.method_9564();
    }

    /**
     * Mirrors getSurfaceBlock, except that mushroom biomes have no branch here and so fall through
     * to field_10566.
     */
    private static class_2680 getUnderSurfaceBlock(boolean isNether, boolean isEnd, String biomeName) {
        if (isNether) return class_2246.field_10515.method_9564();
        if (isEnd) return class_2246.field_10471.method_9564();
        if (biomeName.contains("DESERT") || biomeName.contains("BEACH")) {
            return class_2246.field_10102.method_9564();
        }
        if (biomeName.contains("BADLANDS") || biomeName.contains("MESA")) {
            return class_2246.field_10534.method_9564();
        }
        return class_2246.field_10566.method_9564();
    }
}
