package net.minecraft.tags;

import java.util.Set;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Stand-in for Minecraft's block tags: each holds the blocks of {@link Blocks} that the vanilla tag
 * holds; tags none of whose blocks are stood in for are empty.
 */
public final class BlockTags {
    public static final TagKey<Block> ALL_SIGNS = create("all_signs");
    public static final TagKey<Block> BASE_STONE_NETHER = create("base_stone_nether", Blocks.NETHERRACK);
    public static final TagKey<Block> BASE_STONE_OVERWORLD = create("base_stone_overworld", Blocks.STONE,
            Blocks.DEEPSLATE);
    public static final TagKey<Block> BEDS = create("beds");
    public static final TagKey<Block> BUTTONS = create("buttons");
    public static final TagKey<Block> CLIMBABLE = create("climbable", Blocks.LADDER);
    public static final TagKey<Block> DIRT = create("dirt", Blocks.DIRT, Blocks.GRASS_BLOCK, Blocks.MYCELIUM);
    public static final TagKey<Block> DOORS = create("doors", Blocks.IRON_DOOR);
    public static final TagKey<Block> FENCES = create("fences");
    public static final TagKey<Block> FENCE_GATES = create("fence_gates");
    public static final TagKey<Block> ICE = create("ice");
    public static final TagKey<Block> IMPERMEABLE = create("impermeable", Blocks.GLASS);
    public static final TagKey<Block> LEAVES = create("leaves");
    public static final TagKey<Block> LOGS = create("logs");
    public static final TagKey<Block> PLANKS = create("planks");
    public static final TagKey<Block> PRESSURE_PLATES = create("pressure_plates");
    public static final TagKey<Block> SAND = create("sand", Blocks.SAND, Blocks.RED_SAND);
    public static final TagKey<Block> SIGNS = create("signs");
    public static final TagKey<Block> SLABS = create("slabs");
    public static final TagKey<Block> SNOW = create("snow", Blocks.SNOW, Blocks.SNOW_BLOCK);
    public static final TagKey<Block> STAIRS = create("stairs");
    public static final TagKey<Block> TRAPDOORS = create("trapdoors");
    public static final TagKey<Block> WALLS = create("walls");
    public static final TagKey<Block> WOOL = create("wool");
    public static final TagKey<Block> WOOL_CARPETS = create("wool_carpets");

    private BlockTags() {
    }

    private static TagKey<Block> create(String name, Block... blocks) {
        // Unlike the game's create, which only names a block-registry key, this fixes the tag's
        // members when the class loads; Set.of throws if the same block is passed twice.
        return new TagKey<>(Identifier.withDefaultNamespace(name), Set.of(blocks));
    }
}
