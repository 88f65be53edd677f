/*
 * Scores how much building a claim contains. It reads every block in the claim's columns, from the
 * higher of the world floor and the claim's bottom up to the world's top, and sums a weight for
 * each block that isPlayerBlock accepts. score drives the scan and applies the weights.
 * isPlayerBlock is a fixed lookup against block and tag lists, and it is consulted only after air,
 * most liquids and floor bedrock have been filtered out. The creative flag changes the weights for
 * chests and lava, and the work grows with claim width times depth times world height, with one
 * block-state read per position.
 */
package com.belrovo.neoforge.mc1_21_11;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimSnapshot;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

final class FabricClaimInvestmentScore {

    /**
     * Holds only static methods, so no instance is ever made.
     */
    private FabricClaimInvestmentScore() {
    }

    /**
     * Returns the truncated sum of per-block weights: a chest counts 10 outside creative worlds,
     * lava subtracts 10 in creative worlds, and every other accepted block adds 1, or 0.5 when it
     * lies below the deep cutoff. For example, with sea level 63 the cutoff is 58, so cobblestone
     * at y 58 adds 1 while at y 57 it adds 0.5.
     */
    static long score(@NotNull ServerLevel level, @NotNull ClaimSnapshot claim, boolean creativeWorld) {
        ClaimBounds bounds = claim.bounds();
        int minX = bounds.minX();
        int maxX = bounds.maxX();
        int minZ = bounds.minZ();
        int maxZ = bounds.maxZ();
        // Clamping to the world floor keeps the scan inside the world when the claim's minimum Y
        // lies below it; the top is always the world's, not the claim's, so every claim is scanned
        // up to the build limit.
        int scanBottom = Math.max(level.getMinY(), bounds.minY());
        // The loop treats this as inclusive (y <= scanTop).
        int scanTop = level.getMaxY();
        // Blocks strictly below this Y weigh half; the comparison is y < deepCutoff, so a block
        // exactly at sea level minus five still counts a full point.
        int deepCutoff = level.getSeaLevel() - 5;
        // Accumulated as a double so half points from deep blocks add up exactly before the final
        // truncation.
        double score = 0;
        // One mutable position is reused for every lookup instead of allocating a BlockPos per
        // block.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // Shaped claims are walked over their bounding rectangle and columns outside the
                // shape are skipped; rectangular claims visit every column in the rectangle.
                if (bounds.isShaped() && !bounds.containsColumn(x, z)) {
                    continue;
                }
                for (int y = scanBottom; y <= scanTop; y++) {
                    cursor.set(x, y, z);
                    BlockState state = level.getBlockState(cursor);
                    // Air and liquids, other than lava in creative worlds, are skipped before the block lists are consulted,
                    // and so is bedrock in the five lowest layers, the world's own floor.
                    if (state.isAir() || (state.liquid() && !(creativeWorld && state.is(Blocks.LAVA)))
                            || (y < level.getMinY() + 5 && state.is(Blocks.BEDROCK))
                            || !isPlayerBlock(state, level)) {
                        continue;
                    }

                    // In creative worlds a chest falls to the final branch and counts like any
                    // other block, 1 or 0.5, rather than 10.
                    if (state.is(Blocks.CHEST) && !creativeWorld) {
                        score += 10;
                    } else if (creativeWorld && state.is(Blocks.LAVA)) {
                        // Lava lowers the score in creative worlds.
                        score -= 10;
                    } else {
                        // Lava never reaches this branch: outside creative worlds liquids were
                        // filtered above, and inside them lava took the previous branch.
                        score += y < deepCutoff ? 0.5 : 1;
                    }
                }
            }
        }
        // The cast truncates toward zero, so three deep blocks scoring 1.5 return 1, and a
        // creative claim with one lava block and one deep block, -9.5, returns -9; the result can
        // be negative.
        return (long) score;
    }

    /**
     * Returns true only for blocks on the three explicit lists: named blocks, block tags, and the
     * pane, redstone and storage-block set. Any other state, natural terrain included, yields
     * false.
     */
    private static boolean isPlayerBlock(@NotNull BlockState state, @NotNull ServerLevel level) {
        // Lava and bedrock are listed, but score drops non-creative lava and bedrock in the lowest
        // five layers before calling, so only creative lava and higher bedrock are accepted in
        // practice.
        if (state.is(Blocks.CHEST) || state.is(Blocks.TRAPPED_CHEST) || state.is(Blocks.ENDER_CHEST)
                || state.is(Blocks.BARREL) || state.is(Blocks.CRAFTING_TABLE) || state.is(Blocks.FURNACE)
                || state.is(Blocks.BLAST_FURNACE) || state.is(Blocks.SMOKER) || state.is(Blocks.HOPPER)
                || state.is(Blocks.DISPENSER) || state.is(Blocks.DROPPER) || state.is(Blocks.TORCH)
                || state.is(Blocks.WALL_TORCH) || state.is(Blocks.SOUL_TORCH) || state.is(Blocks.SOUL_WALL_TORCH)
                || state.is(Blocks.LADDER) || state.is(Blocks.RAIL) || state.is(Blocks.POWERED_RAIL)
                || state.is(Blocks.DETECTOR_RAIL) || state.is(Blocks.ACTIVATOR_RAIL) || state.is(Blocks.TNT)
                || state.is(Blocks.BOOKSHELF) || state.is(Blocks.JACK_O_LANTERN) || state.is(Blocks.COBBLESTONE)
                || state.is(Blocks.MOSSY_COBBLESTONE) || state.is(Blocks.STONE_BRICKS)
                || state.is(Blocks.MOSSY_STONE_BRICKS) || state.is(Blocks.CRACKED_STONE_BRICKS)
                || state.is(Blocks.CHISELED_STONE_BRICKS) || state.is(Blocks.BRICKS) || state.is(Blocks.NETHER_BRICKS)
                || state.is(Blocks.OBSIDIAN) || state.is(Blocks.CRYING_OBSIDIAN) || state.is(Blocks.GLASS)
                || state.is(Blocks.IRON_BARS) || state.is(Blocks.ANVIL) || state.is(Blocks.CHIPPED_ANVIL)
                || state.is(Blocks.DAMAGED_ANVIL) || state.is(Blocks.ENCHANTING_TABLE) || state.is(Blocks.BREWING_STAND)
                || state.is(Blocks.CAULDRON) || state.is(Blocks.BEACON) || state.is(Blocks.SPAWNER)
                || state.is(Blocks.NOTE_BLOCK) || state.is(Blocks.JUKEBOX) || state.is(Blocks.IRON_DOOR)
                || state.is(Blocks.FARMLAND) || state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE)
                || state.is(Blocks.LAVA) || state.is(Blocks.BEDROCK)) {
            return true;
        }
        // Tag checks cover whole families, such as every plank or stair variant, so each block in
        // those tags is accepted without being named here.
        if (state.is(BlockTags.PLANKS) || state.is(BlockTags.WOOL) || state.is(BlockTags.WOOL_CARPETS)
                || state.is(BlockTags.BEDS) || state.is(BlockTags.FENCES) || state.is(BlockTags.FENCE_GATES)
                || state.is(BlockTags.DOORS) || state.is(BlockTags.TRAPDOORS) || state.is(BlockTags.SLABS)
                || state.is(BlockTags.STAIRS) || state.is(BlockTags.WALLS) || state.is(BlockTags.SIGNS)
                || state.is(BlockTags.ALL_SIGNS) || state.is(BlockTags.BUTTONS) || state.is(BlockTags.PRESSURE_PLATES)
                || state.is(BlockTags.IMPERMEABLE)) {
            return true;
        }
        if (state.is(Blocks.GLASS_PANE) || state.is(Blocks.STICKY_PISTON) || state.is(Blocks.PISTON)
                || state.is(Blocks.OBSERVER) || state.is(Blocks.LEVER) || state.is(Blocks.REDSTONE_TORCH)
                || state.is(Blocks.REDSTONE_WALL_TORCH) || state.is(Blocks.HAY_BLOCK) || state.is(Blocks.COAL_BLOCK)
                || state.is(Blocks.IRON_BLOCK) || state.is(Blocks.GOLD_BLOCK) || state.is(Blocks.DIAMOND_BLOCK)
                || state.is(Blocks.EMERALD_BLOCK) || state.is(Blocks.NETHERITE_BLOCK)) {
            return true;
        }
        if (!state.is(Blocks.STONE) && !state.is(Blocks.DEEPSLATE) && !state.is(Blocks.DIRT)
                && !state.is(Blocks.GRASS_BLOCK) && !state.is(Blocks.SAND) && !state.is(Blocks.RED_SAND)
                && !state.is(Blocks.GRAVEL) && !state.is(Blocks.CLAY) && !state.is(Blocks.NETHERRACK)
                && !state.is(Blocks.END_STONE) && !state.is(Blocks.SANDSTONE) && !state.is(Blocks.RED_SANDSTONE)
                && !state.is(BlockTags.LOGS) && !state.is(BlockTags.LEAVES) && !state.is(BlockTags.BASE_STONE_OVERWORLD)
                && !state.is(BlockTags.BASE_STONE_NETHER) && !state.is(BlockTags.DIRT) && !state.is(BlockTags.SAND)
                && !state.is(BlockTags.ICE) && !state.is(BlockTags.SNOW) && !state.is(Blocks.SHORT_GRASS)
                && !state.is(Blocks.TALL_GRASS) && !state.is(Blocks.FERN) && !state.is(Blocks.LARGE_FERN)
                && !state.is(Blocks.DEAD_BUSH) && !state.is(Blocks.WATER)) {
            if (level.dimension() == Level.NETHER && state.is(Blocks.GLOWSTONE)) {
                return false;
            }
            return false;
        }
        return false;
    }
}
