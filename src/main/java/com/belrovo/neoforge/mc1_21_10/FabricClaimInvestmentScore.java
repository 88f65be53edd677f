/*
 * Scores how much player-built work a claim holds. It scans every block in the claim's columns,
 * from the higher of the world floor and the claim's bottom up to the world's top, and keeps only
 * blocks that isPlayerBlock accepts. Each kept block adds points: a chest adds 10 outside creative
 * worlds, lava subtracts 10 in creative worlds, and any other kept block adds 1, or 0.5 below the
 * deep cutoff. The fractional total is truncated to a long.
 */
package com.belrovo.neoforge.mc1_21_10;

import com.belrovo.claims.ClaimBounds;
import com.belrovo.claims.ClaimSnapshot;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

/**
 * Scores the player-built investment in a claimed region. Player blocks are
 * worth 1 each, or 0.5 below {@code seaLevel - 5}; chests add a flat 10 outside
 * creative worlds, and lava in creative worlds subtracts 10.
 */
final class FabricClaimInvestmentScore {
    /**
     * Not instantiable, because score is the only entry point and it is static.
     */
    private FabricClaimInvestmentScore() {
    }

    /** The claim's investment score. */
    static long score(@NotNull ServerLevel level, @NotNull ClaimSnapshot claim, boolean creativeWorld) {
        ClaimBounds bounds = claim.bounds();
        int minX = bounds.minX();
        int maxX = bounds.maxX();
        int minZ = bounds.minZ();
        int maxZ = bounds.maxZ();
        int minY = Math.max(level.getMinY(), bounds.minY());
        int maxY = level.getMaxY();
        // Blocks strictly below this height count half. For example, sea level 63 gives
        // deepCutoff 58, so a block at y 57 scores 0.5 and one at y 58 scores 1.
        int deepCutoff = level.getSeaLevel() - 5;

        // A double is needed because deep blocks add 0.5. Two of them make one whole point before
        // the final truncation.
        double claimScore = 0;
        // One mutable position is reused for every lookup, so the triple loop does not allocate a
        // BlockPos per block.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // Rectangular bounds use the whole x/z box. Shaped bounds skip any column outside
                // their outline, so blocks there never count.
                if (bounds.isShaped() && !bounds.containsColumn(x, z)) {
                    continue;
                }
                // The upper limit is the world's top and not a claim height, so every claimed
                // column is scanned to the sky.
                for (int y = minY; y <= maxY; y++) {
                    cursor.set(x, y, z);
                    BlockState block = level.getBlockState(cursor);
                    // Only blocks that isPlayerBlock accepts are scored. Air and liquids, except
                    // lava in creative worlds, are rejected before that lookup, and so is bedrock in
                    // the five lowest layers, the world's own floor.
                    if (block.isAir() || (block.liquid() && !(creativeWorld && block.is(Blocks.LAVA)))
                            || (y < level.getMinY() + 5 && block.is(Blocks.BEDROCK))
                            || !isPlayerBlock(block, level)) {
                        // Rejected blocks add nothing and are not penalised. Natural terrain,
                        // water and unlisted blocks all leave the score unchanged.
                        continue;
                    }
                    // The order of these branches decides the score. A chest in a creative world
                    // fails the first test and falls through to the height-based 1 or 0.5. Lava
                    // only reaches this point in creative worlds, because outside them the liquid
                    // filter drops it.
                    if (block.is(Blocks.CHEST) && !creativeWorld) {
                        claimScore += 10;
                    } else if (creativeWorld && block.is(Blocks.LAVA)) {
                        // Lava can push the total below zero. For example, one lava block and
                        // three surface planks give -10 + 3 = -7.
                        claimScore -= 10;
                    } else {
                        // Chests get the flat 10 at any height. Only ordinary player blocks are
                        // halved below deepCutoff.
                        claimScore += y < deepCutoff ? 0.5 : 1;
                    }
                }
            }
        }
        // The cast truncates toward zero. For example, 12.5 becomes 12 and -9.5 becomes -9.
        return (long) claimScore;
    }

    /**
     * Whether a block counts as player work, decided by an explicit table of
     * blocks and block tags; natural terrain and anything unlisted does not.
     */
    private static boolean isPlayerBlock(@NotNull BlockState block, @NotNull ServerLevel level) {
        // The explicit block list is checked first, and any match counts at once. Lava and bedrock
        // are on it, so they count whenever the caller's own filters let them reach this check.
        if (block.is(Blocks.CHEST)
                || block.is(Blocks.TRAPPED_CHEST)
                || block.is(Blocks.ENDER_CHEST)
                || block.is(Blocks.BARREL)
                || block.is(Blocks.CRAFTING_TABLE)
                || block.is(Blocks.FURNACE)
                || block.is(Blocks.BLAST_FURNACE)
                || block.is(Blocks.SMOKER)
                || block.is(Blocks.HOPPER)
                || block.is(Blocks.DISPENSER)
                || block.is(Blocks.DROPPER)
                || block.is(Blocks.TORCH)
                || block.is(Blocks.WALL_TORCH)
                || block.is(Blocks.SOUL_TORCH)
                || block.is(Blocks.SOUL_WALL_TORCH)
                || block.is(Blocks.LADDER)
                || block.is(Blocks.RAIL)
                || block.is(Blocks.POWERED_RAIL)
                || block.is(Blocks.DETECTOR_RAIL)
                || block.is(Blocks.ACTIVATOR_RAIL)
                || block.is(Blocks.TNT)
                || block.is(Blocks.BOOKSHELF)
                || block.is(Blocks.JACK_O_LANTERN)
                || block.is(Blocks.COBBLESTONE)
                || block.is(Blocks.MOSSY_COBBLESTONE)
                || block.is(Blocks.STONE_BRICKS)
                || block.is(Blocks.MOSSY_STONE_BRICKS)
                || block.is(Blocks.CRACKED_STONE_BRICKS)
                || block.is(Blocks.CHISELED_STONE_BRICKS)
                || block.is(Blocks.BRICKS)
                || block.is(Blocks.NETHER_BRICKS)
                || block.is(Blocks.OBSIDIAN)
                || block.is(Blocks.CRYING_OBSIDIAN)
                || block.is(Blocks.GLASS)
                || block.is(Blocks.IRON_BARS)
                || block.is(Blocks.ANVIL)
                || block.is(Blocks.CHIPPED_ANVIL)
                || block.is(Blocks.DAMAGED_ANVIL)
                || block.is(Blocks.ENCHANTING_TABLE)
                || block.is(Blocks.BREWING_STAND)
                || block.is(Blocks.CAULDRON)
                || block.is(Blocks.BEACON)
                || block.is(Blocks.SPAWNER)
                || block.is(Blocks.NOTE_BLOCK)
                || block.is(Blocks.JUKEBOX)
                || block.is(Blocks.IRON_DOOR)
                || block.is(Blocks.FARMLAND)
                || block.is(Blocks.FIRE)
                || block.is(Blocks.SOUL_FIRE)
                || block.is(Blocks.LAVA)
                || block.is(Blocks.BEDROCK)) {
            return true;
        }
        // Tag membership counts whole families, such as every plank, slab or door variant, without
        // listing each block.
        if (block.is(BlockTags.PLANKS) || block.is(BlockTags.WOOL) || block.is(BlockTags.WOOL_CARPETS)
                || block.is(BlockTags.BEDS) || block.is(BlockTags.FENCES) || block.is(BlockTags.FENCE_GATES)
                || block.is(BlockTags.DOORS) || block.is(BlockTags.TRAPDOORS) || block.is(BlockTags.SLABS)
                || block.is(BlockTags.STAIRS) || block.is(BlockTags.WALLS) || block.is(BlockTags.SIGNS)
                || block.is(BlockTags.ALL_SIGNS) || block.is(BlockTags.BUTTONS)
                || block.is(BlockTags.PRESSURE_PLATES) || block.is(BlockTags.IMPERMEABLE)) {
            return true;
        }
        // Redstone parts, panes and storage blocks of refined materials count as player work.
        if (block.is(Blocks.GLASS_PANE)
                || block.is(Blocks.STICKY_PISTON)
                || block.is(Blocks.PISTON)
                || block.is(Blocks.OBSERVER)
                || block.is(Blocks.LEVER)
                || block.is(Blocks.REDSTONE_TORCH)
                || block.is(Blocks.REDSTONE_WALL_TORCH)
                || block.is(Blocks.HAY_BLOCK)
                || block.is(Blocks.COAL_BLOCK)
                || block.is(Blocks.IRON_BLOCK)
                || block.is(Blocks.GOLD_BLOCK)
                || block.is(Blocks.DIAMOND_BLOCK)
                || block.is(Blocks.EMERALD_BLOCK)
                || block.is(Blocks.NETHERITE_BLOCK)) {
            return true;
        }
        // Natural terrain, vegetation and water are refused here. The earlier branches return
        // first, so a block matched both above and here still counts.
        if (block.is(Blocks.STONE)
                || block.is(Blocks.DEEPSLATE)
                || block.is(Blocks.DIRT)
                || block.is(Blocks.GRASS_BLOCK)
                || block.is(Blocks.SAND)
                || block.is(Blocks.RED_SAND)
                || block.is(Blocks.GRAVEL)
                || block.is(Blocks.CLAY)
                || block.is(Blocks.NETHERRACK)
                || block.is(Blocks.END_STONE)
                || block.is(Blocks.SANDSTONE)
                || block.is(Blocks.RED_SANDSTONE)
                || block.is(BlockTags.LOGS)
                || block.is(BlockTags.LEAVES)
                || block.is(BlockTags.BASE_STONE_OVERWORLD)
                || block.is(BlockTags.BASE_STONE_NETHER)
                || block.is(BlockTags.DIRT)
                || block.is(BlockTags.SAND)
                || block.is(BlockTags.ICE)
                || block.is(BlockTags.SNOW)
                || block.is(Blocks.SHORT_GRASS)
                || block.is(Blocks.TALL_GRASS)
                || block.is(Blocks.FERN)
                || block.is(Blocks.LARGE_FERN)
                || block.is(Blocks.DEAD_BUSH)
                || block.is(Blocks.WATER)) {
            return false;
        }
        // Glowstone in the Nether is refused like any other unlisted block. Every path after the
        // three accepting branches returns false.
        if (level.dimension() == Level.NETHER && block.is(Blocks.GLOWSTONE)) {
            return false;
        }
        return false;
    }
}
