/*
 * Supplies the player-specific hooks that the ClaimOutlines base calls to draw an outline. These
 * hooks give the viewer's id, send a marker or a real block to that one client, find a column's
 * surface height and the level's lowest Y, and compute corner nibs. The public visualize methods
 * turn a BlockPos into a BlockPoint and hand it to the base with a style. Positions move between
 * the two types with their coordinates copied as they are.
 */
package com.belrovo.neoforge.mc1_21_11;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimOutlines;
import com.belrovo.claims.ClaimSnapshot;
import com.belrovo.geometry.OrthogonalPoint2i;
import com.belrovo.geometry.OrthogonalPolygon;
import com.belrovo.protection.BlockPoint;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jetbrains.annotations.NotNull;

/**
 * Outlines claims for one player with blocks that only that player's client shows: block updates
 * sent to it, and taken back with the real blocks when the outline is cleared or replaced.
 */
final class FabricFakeBlockVisualization extends ClaimOutlines<ServerPlayer, ServerLevel> {
    void visualizeClaim(@NotNull ServerPlayer player, @NotNull ServerLevel level, @NotNull ClaimSnapshot claim,
            @NotNull BlockPos shownAt) {
        showClaim(player, level, claim, point(shownAt));
    }

    /** Shows bounds that are not a claim yet, such as a refused new claim. */
    void visualizeInitializeBounds(@NotNull ServerPlayer player, @NotNull ServerLevel level,
            @NotNull ClaimBounds bounds, @NotNull BlockPos shownAt) {
        // Uses the same style as a restore area, so both show in diamond.
        showBounds(player, level, bounds, Style.NEW_BOUNDS, point(shownAt));
    }

    void visualizeConflictBounds(@NotNull ServerPlayer player, @NotNull ServerLevel level,
            @NotNull ClaimBounds bounds, @NotNull BlockPos shownAt) {
        showBounds(player, level, bounds, Style.CONFLICT, point(shownAt));
    }

    /**
     * The clicked block is the point handed to the base, as the shown-at point is for the other
     * methods.
     */
    void visualizeRestoreArea(@NotNull ServerPlayer player, @NotNull ServerLevel level, @NotNull ClaimBounds bounds,
            @NotNull BlockPos clicked) {
        showBounds(player, level, bounds, Style.NEW_BOUNDS, point(clicked));
    }

    @Override
    protected @NotNull UUID id(@NotNull ServerPlayer viewer) {
        return viewer.getUUID();
    }

    /** Glowstone corners; beside them gold for claims, emerald for admin claims, the corner block otherwise. */
    @Override
    protected void sendMarker(@NotNull ServerPlayer viewer, @NotNull BlockPoint pos, @NotNull Style style,
            boolean corner) {
        // The switch has no default, so it must name every Style constant. Subdivision and new
        // bounds use one block for corners and sides alike.
        Block block = switch (style) {
            case CLAIM -> corner ? Blocks.GLOWSTONE : Blocks.GOLD_BLOCK;
            case ADMIN_CLAIM -> corner ? Blocks.GLOWSTONE : Blocks.EMERALD_BLOCK;
            case SUBDIVISION -> Blocks.IRON_BLOCK;
            case NEW_BOUNDS -> Blocks.DIAMOND_BLOCK;
            case CONFLICT -> corner ? Blocks.REDSTONE_ORE : Blocks.NETHERRACK;
        };
        // The packet goes only to this viewer's connection; the level itself is never changed.
        viewer.connection.send(new ClientboundBlockUpdatePacket(pos(pos), block.defaultBlockState()));
    }

    @Override
    protected void sendRealBlock(@NotNull ServerPlayer viewer, @NotNull ServerLevel level, @NotNull BlockPoint pos) {
        // Reads the level's state at send time, so the client gets whatever is there now, even if
        // the block changed while the marker showed.
        viewer.connection.send(new ClientboundBlockUpdatePacket(pos(pos), level.getBlockState(pos(pos))));
    }

    @Override
    protected int surfaceY(@NotNull ServerLevel level, int x, int z) {
        // The WORLD_SURFACE heightmap gives the first Y above the highest non-air block in the
        // column.
        return level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
    }

    @Override
    protected int minY(@NotNull ServerLevel level) {
        return level.getMinY();
    }

    @Override
    protected @NotNull List<OrthogonalPoint2i> nibs(@NotNull OrthogonalPolygon outline) {
        // Corner nib positions come from ShapedBoundaryMarkers for the outline's shape.
        return ShapedBoundaryMarkers.cornerNibs(outline);
    }

    private static BlockPoint point(BlockPos pos) {
        return new BlockPoint(pos.getX(), pos.getY(), pos.getZ());
    }

    private static BlockPos pos(BlockPoint point) {
        return new BlockPos(point.x(), point.y(), point.z());
    }
}
