/*
 * Estimates how much player building a claim holds by reading every block inside its footprint and
 * adding up a weighted count. score walks each column of the claim's rectangle and reads each
 * block from the claim's lower edge up to the world's top. Air, most liquids and the deepest
 * bedrock are dropped first. isPlayerBlock then decides whether the block counts at all, and only
 * counted blocks reach the weighting. The sum is kept as a double so half-point blocks add up
 * before it is cut to a whole number.
 */
package com.belrovo.fabric.mc26_1;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimSnapshot;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

final class FabricClaimInvestmentScore
{
    private FabricClaimInvestmentScore()
    {
    }

    /**
     * Traced in survival with sea level 63: a chest adds 10, stone bricks at y 70 add 1, and stone
     * bricks at y 50 (below 58) add 0.5. In a creative world a chest scores like any other counted
     * block and each lava block subtracts 10, so the sum can end below zero.
     */
    static long score(@NotNull final ServerLevel level, @NotNull final ClaimSnapshot claim, final boolean creativeWorld)
    {
        final ClaimBounds bounds = claim.bounds();
        final int minX = bounds.minX();
        final int maxX = bounds.maxX();
        final int minZ = bounds.minZ();
        final int maxZ = bounds.maxZ();
        // Scanning starts at the claim's lower edge, clamped so it never reads below the world
        // floor, and always runs up to the world's top.
        final int minY = Math.max(level.getMinY(), bounds.minY());
        final int maxY = level.getMaxY();
        final int seaLevel = level.getSeaLevel();
        double value = 0.0d;
        // One mutable position is reused for every lookup instead of creating a position per
        // block, since the loop touches every block in the claim's columns.
        final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++)
        {
            for (int z = minZ; z <= maxZ; z++)
            {
                // Shaped claims are iterated over their bounding rectangle, so columns outside the
                // actual shape are skipped here; plain claims use every column of the rectangle.
                if (bounds.isShaped() && !bounds.containsColumn(x, z))
                {
                    continue;
                }

                for (int y = minY; y <= maxY; y++)
                {
                    cursor.set(x, y, z);
                    final BlockState block = level.getBlockState(cursor);
                    // Bedrock in the five lowest layers is the world's own floor, not player work.
                    if (block.isAir() || (block.liquid() && !(creativeWorld && block.is(Blocks.LAVA)))
                        || (y < level.getMinY() + 5 && block.is(Blocks.BEDROCK)))
                    {
                        // Lava passes this filter only in a creative world, where it is later
                        // penalised; water and other liquids never count. Bedrock is dropped only
                        // below the world floor plus five, so bedrock above that still goes on to
                        // isPlayerBlock.
                        continue;
                    }

                    if (!isPlayerBlock(block, level))
                    {
                        continue;
                    }

                    if (block.is(Blocks.CHEST) && !creativeWorld)
                    {
                        value += 10.0d;
                    }
                    else if (creativeWorld && block.is(Blocks.LAVA))
                    {
                        // Lava reaches this branch only in a creative world, because the liquid
                        // filter above drops it otherwise.
                        value -= 10.0d;
                    }
                    else
                    {
                        // Blocks well below sea level count for half.
                        value += y < seaLevel - 5 ? 0.5d : 1.0d;
                    }
                }
            }
        }

        // The cast truncates toward zero, so 1.5 becomes 1 and -10.5 becomes -10.
        return (long) value;
    }

    /**
     * Only the three accepting checks below can return true; every other block, including the
     * natural terrain listed after them, yields false. The checks run in order, so a block matched
     * by both an accepting and a rejecting check is counted. Lava and bedrock are accepted here,
     * but score has already filtered them out in the cases it skips.
     */
    @SuppressWarnings("deprecation")
    private static boolean isPlayerBlock(@NotNull final BlockState block, @NotNull final ServerLevel level)
    {
        if (block.is(Blocks.CHEST) || block.is(Blocks.TRAPPED_CHEST) || block.is(Blocks.ENDER_CHEST) ||
            block.is(Blocks.BARREL) || block.is(Blocks.CRAFTING_TABLE) || block.is(Blocks.FURNACE) ||
            block.is(Blocks.BLAST_FURNACE) || block.is(Blocks.SMOKER) || block.is(Blocks.HOPPER) ||
            block.is(Blocks.DISPENSER) || block.is(Blocks.DROPPER) || block.is(Blocks.TORCH) ||
            block.is(Blocks.WALL_TORCH) || block.is(Blocks.SOUL_TORCH) || block.is(Blocks.SOUL_WALL_TORCH) ||
            block.is(Blocks.LADDER) || block.is(Blocks.RAIL) || block.is(Blocks.POWERED_RAIL) ||
            block.is(Blocks.DETECTOR_RAIL) || block.is(Blocks.ACTIVATOR_RAIL) || block.is(Blocks.TNT) ||
            block.is(Blocks.BOOKSHELF) || block.is(Blocks.JACK_O_LANTERN) || block.is(Blocks.COBBLESTONE) ||
            block.is(Blocks.MOSSY_COBBLESTONE) || block.is(Blocks.STONE_BRICKS) || block.is(Blocks.MOSSY_STONE_BRICKS) ||
            block.is(Blocks.CRACKED_STONE_BRICKS) || block.is(Blocks.CHISELED_STONE_BRICKS) ||
            block.is(Blocks.BRICKS) || block.is(Blocks.NETHER_BRICKS) || block.is(Blocks.OBSIDIAN) ||
            block.is(Blocks.CRYING_OBSIDIAN) || block.is(Blocks.GLASS) || block.is(Blocks.IRON_BARS) ||
            block.is(Blocks.ANVIL) || block.is(Blocks.CHIPPED_ANVIL) || block.is(Blocks.DAMAGED_ANVIL) ||
            block.is(Blocks.ENCHANTING_TABLE) || block.is(Blocks.BREWING_STAND) || block.is(Blocks.CAULDRON) ||
            block.is(Blocks.BEACON) || block.is(Blocks.SPAWNER) || block.is(Blocks.NOTE_BLOCK) ||
            block.is(Blocks.JUKEBOX) || block.is(Blocks.IRON_DOOR) || block.is(Blocks.FARMLAND) ||
            block.is(Blocks.FIRE) || block.is(Blocks.SOUL_FIRE) || block.is(Blocks.LAVA) || block.is(Blocks.BEDROCK))
        {
            return true;
        }

        if (block.is(BlockTags.PLANKS) || block.is(BlockTags.WOOL) || block.is(BlockTags.WOOL_CARPETS) ||
            block.is(BlockTags.BEDS) || block.is(BlockTags.FENCES) || block.is(BlockTags.FENCE_GATES) ||
            block.is(BlockTags.DOORS) || block.is(BlockTags.TRAPDOORS) || block.is(BlockTags.SLABS) ||
            block.is(BlockTags.STAIRS) || block.is(BlockTags.WALLS) || block.is(BlockTags.SIGNS) ||
            block.is(BlockTags.ALL_SIGNS) || block.is(BlockTags.BUTTONS) || block.is(BlockTags.PRESSURE_PLATES) ||
            block.is(BlockTags.IMPERMEABLE))
        {
            return true;
        }

        if (block.is(Blocks.GLASS_PANE) || block.is(Blocks.STICKY_PISTON) || block.is(Blocks.PISTON) ||
            block.is(Blocks.OBSERVER) || block.is(Blocks.LEVER) || block.is(Blocks.REDSTONE_TORCH) ||
            block.is(Blocks.REDSTONE_WALL_TORCH) || block.is(Blocks.HAY_BLOCK) || block.is(Blocks.COAL_BLOCK) ||
            block.is(Blocks.IRON_BLOCK) || block.is(Blocks.GOLD_BLOCK) || block.is(Blocks.DIAMOND_BLOCK) ||
            block.is(Blocks.EMERALD_BLOCK) || block.is(Blocks.NETHERITE_BLOCK))
        {
            return true;
        }

        if (block.is(Blocks.STONE) || block.is(Blocks.DEEPSLATE) || block.is(Blocks.DIRT) ||
            block.is(Blocks.GRASS_BLOCK) || block.is(Blocks.SAND) || block.is(Blocks.RED_SAND) ||
            block.is(Blocks.GRAVEL) || block.is(Blocks.CLAY) || block.is(Blocks.NETHERRACK) ||
            block.is(Blocks.END_STONE) || block.is(Blocks.SANDSTONE) || block.is(Blocks.RED_SANDSTONE) ||
            block.is(BlockTags.LOGS) || block.is(BlockTags.LEAVES) || block.is(BlockTags.BASE_STONE_OVERWORLD) ||
            block.is(BlockTags.BASE_STONE_NETHER) || block.is(BlockTags.DIRT) || block.is(BlockTags.SAND) ||
            block.is(BlockTags.ICE) || block.is(BlockTags.SNOW) || block.is(Blocks.SHORT_GRASS) ||
            block.is(Blocks.TALL_GRASS) || block.is(Blocks.FERN) || block.is(Blocks.LARGE_FERN) ||
            block.is(Blocks.DEAD_BUSH) || block.is(Blocks.WATER))
        {
            return false;
        }

        if (level.dimension() == Level.NETHER && block.is(Blocks.GLOWSTONE))
        {
            return false;
        }

        return false;
    }
}
