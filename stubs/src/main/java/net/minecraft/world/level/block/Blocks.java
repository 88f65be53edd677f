/*
 * Creates each block constant once when the class loads, and each creation also registers the
 * block in Block's id map. A block built from an id alone gets a full-cube collision box and is
 * not replaced by placements. The replaceable and open helpers give no collision box; replaceable
 * blocks also give way to a placed block.
 */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.piston.PistonBaseBlock;

/**
 * Stand-in for Minecraft's block registry: the blocks the mod names, each a constant with its
 * vanilla id and, where the mod tests for one, its vanilla block class. Blocks without a collision
 * box are the ones entities walk through; "replaceable" ones give way to a placed block.
 */
public final class Blocks {
    /**
     * Rails here are anonymous BaseRailBlock subclasses rather than Minecraft's own rail classes,
     * so only an instanceof test against BaseRailBlock matches.
     */
    public static final Block ACTIVATOR_RAIL = new BaseRailBlock("activator_rail") { };
    public static final Block AIR = replaceable("air");
    /**
     * Anvils, brewing stand, cauldron, chests, ender chest, enchanting table, farmland, hopper,
     * iron bars, glass pane and iron door get a full-cube collision box here, unlike Minecraft's
     * smaller or shaped ones.
     */
    public static final Block ANVIL = new AnvilBlock("anvil");
    public static final Block ATTACHED_MELON_STEM = open("attached_melon_stem");
    public static final Block ATTACHED_PUMPKIN_STEM = open("attached_pumpkin_stem");
    public static final Block BARREL = new BarrelBlock("barrel");
    public static final Block BEACON = new BeaconBlock("beacon");
    public static final Block BEDROCK = new Block("bedrock");
    /**
     * Blast furnace, furnace and smoker are anonymous AbstractFurnaceBlock subclasses here, where
     * Minecraft gives each its own class.
     */
    public static final Block BLAST_FURNACE = new AbstractFurnaceBlock("blast_furnace") { };
    public static final Block BOOKSHELF = new Block("bookshelf");
    public static final Block BREWING_STAND = new BrewingStandBlock("brewing_stand");
    public static final Block BRICKS = new Block("bricks");
    public static final Block CARVED_PUMPKIN = new Block("carved_pumpkin");
    public static final Block CAULDRON = new CauldronBlock("cauldron");
    public static final Block CHEST = new ChestBlock("chest");
    public static final Block CHIPPED_ANVIL = new AnvilBlock("chipped_anvil");
    public static final Block CHISELED_BOOKSHELF = new Block("chiseled_bookshelf");
    public static final Block CHISELED_STONE_BRICKS = new Block("chiseled_stone_bricks");
    public static final Block CLAY = new Block("clay");
    public static final Block COAL_BLOCK = new Block("coal_block");
    public static final Block COAL_ORE = new Block("coal_ore");
    public static final Block COBBLESTONE = new Block("cobblestone");
    public static final Block COPPER_ORE = new Block("copper_ore");
    public static final Block CRACKED_STONE_BRICKS = new Block("cracked_stone_bricks");
    public static final Block CRAFTING_TABLE = new CraftingTableBlock("crafting_table");
    public static final Block CRYING_OBSIDIAN = new Block("crying_obsidian");
    public static final Block DAMAGED_ANVIL = new AnvilBlock("damaged_anvil");
    public static final Block DEAD_BUSH = replaceable("dead_bush");
    public static final Block DEEPSLATE = new Block("deepslate");
    public static final Block DEEPSLATE_COAL_ORE = new Block("deepslate_coal_ore");
    public static final Block DEEPSLATE_COPPER_ORE = new Block("deepslate_copper_ore");
    public static final Block DEEPSLATE_DIAMOND_ORE = new Block("deepslate_diamond_ore");
    public static final Block DEEPSLATE_EMERALD_ORE = new Block("deepslate_emerald_ore");
    public static final Block DEEPSLATE_GOLD_ORE = new Block("deepslate_gold_ore");
    public static final Block DEEPSLATE_IRON_ORE = new Block("deepslate_iron_ore");
    public static final Block DEEPSLATE_LAPIS_ORE = new Block("deepslate_lapis_ore");
    public static final Block DEEPSLATE_REDSTONE_ORE = new Block("deepslate_redstone_ore");
    public static final Block DETECTOR_RAIL = new BaseRailBlock("detector_rail") { };
    public static final Block DIAMOND_BLOCK = new Block("diamond_block");
    public static final Block DIAMOND_ORE = new Block("diamond_ore");
    public static final Block DIRT = new Block("dirt");
    public static final Block DISPENSER = new DispenserBlock("dispenser");
    public static final Block DROPPER = new DropperBlock("dropper");
    public static final Block EMERALD_BLOCK = new Block("emerald_block");
    public static final Block EMERALD_ORE = new Block("emerald_ore");
    public static final Block ENCHANTING_TABLE = new EnchantingTableBlock("enchanting_table");
    public static final Block ENDER_CHEST = new EnderChestBlock("ender_chest");
    public static final Block END_STONE = new Block("end_stone");
    public static final Block FARMLAND = new Block("farmland");
    public static final Block FERN = replaceable("fern");
    public static final Block FIRE = replaceable("fire");
    public static final Block FURNACE = new AbstractFurnaceBlock("furnace") { };
    public static final Block GLASS = new Block("glass");
    public static final Block GLASS_PANE = new IronBarsBlock("glass_pane");
    public static final Block GLOWSTONE = new Block("glowstone");
    public static final Block GOLD_BLOCK = new Block("gold_block");
    public static final Block GOLD_ORE = new Block("gold_ore");
    public static final Block GRASS_BLOCK = new Block("grass_block");
    public static final Block GRAVEL = new Block("gravel");
    public static final Block HAY_BLOCK = new Block("hay_block");
    public static final Block HOPPER = new HopperBlock("hopper");
    public static final Block IRON_BARS = new IronBarsBlock("iron_bars");
    public static final Block IRON_BLOCK = new Block("iron_block");
    public static final Block IRON_DOOR = new DoorBlock("iron_door");
    public static final Block IRON_ORE = new Block("iron_ore");
    public static final Block JACK_O_LANTERN = new Block("jack_o_lantern");
    public static final Block JUKEBOX = new JukeboxBlock("jukebox");
    public static final Block LADDER = new LadderBlock("ladder");
    public static final Block LAPIS_ORE = new Block("lapis_ore");
    public static final Block LARGE_FERN = replaceable("large_fern");
    public static final Block LAVA = replaceable("lava");
    public static final Block LEVER = new LeverBlock("lever");
    public static final Block MELON = new Block("melon");
    public static final Block MELON_STEM = open("melon_stem");
    public static final Block MOSSY_COBBLESTONE = new Block("mossy_cobblestone");
    public static final Block MOSSY_STONE_BRICKS = new Block("mossy_stone_bricks");
    public static final Block MUD_BRICKS = new Block("mud_bricks");
    public static final Block MYCELIUM = new Block("mycelium");
    public static final Block NETHERITE_BLOCK = new Block("netherite_block");
    public static final Block NETHERRACK = new Block("netherrack");
    public static final Block NETHER_BRICKS = new Block("nether_bricks");
    public static final Block NETHER_GOLD_ORE = new Block("nether_gold_ore");
    public static final Block NETHER_QUARTZ_ORE = new Block("nether_quartz_ore");
    public static final Block NOTE_BLOCK = new NoteBlock("note_block");
    public static final Block OBSERVER = new ObserverBlock("observer");
    public static final Block OBSIDIAN = new Block("obsidian");
    public static final Block PISTON = new PistonBaseBlock("piston");
    public static final Block POWERED_RAIL = new BaseRailBlock("powered_rail") { };
    public static final Block PUMPKIN = new Block("pumpkin");
    public static final Block PUMPKIN_STEM = open("pumpkin_stem");
    public static final Block RAIL = new BaseRailBlock("rail") { };
    public static final Block REDSTONE_ORE = new Block("redstone_ore");
    public static final Block REDSTONE_TORCH = open("redstone_torch");
    public static final Block REDSTONE_WALL_TORCH = open("redstone_wall_torch");
    public static final Block RED_SAND = new Block("red_sand");
    public static final Block RED_SANDSTONE = new Block("red_sandstone");
    public static final Block SAND = new Block("sand");
    public static final Block SANDSTONE = new Block("sandstone");
    public static final Block SHORT_GRASS = replaceable("short_grass");
    public static final Block SMOKER = new AbstractFurnaceBlock("smoker") { };
    /**
     * Snow has one state here and always gives way, unlike Minecraft, where snow deeper than one
     * layer is not replaced by most placements.
     */
    public static final Block SNOW = replaceable("snow");
    public static final Block SNOW_BLOCK = new Block("snow_block");
    public static final Block SOUL_FIRE = replaceable("soul_fire");
    public static final Block SOUL_TORCH = new TorchBlock("soul_torch");
    public static final Block SOUL_WALL_TORCH = new WallTorchBlock("soul_wall_torch");
    public static final Block SPAWNER = new SpawnerBlock("spawner");
    public static final Block STICKY_PISTON = new PistonBaseBlock("sticky_piston");
    public static final Block STONE = new Block("stone");
    public static final Block STONE_BRICKS = new Block("stone_bricks");
    public static final Block TALL_GRASS = replaceable("tall_grass");
    public static final Block TNT = new TntBlock("tnt");
    public static final Block TORCH = new TorchBlock("torch");
    public static final Block TRAPPED_CHEST = new ChestBlock("trapped_chest");
    public static final Block WALL_TORCH = new WallTorchBlock("wall_torch");
    public static final Block WATER = replaceable("water");

    private Blocks() {
    }

    private static Block replaceable(String id) {
        return new Block(id, null, true);
    }

    private static Block open(String id) {
        return new Block(id, null, false);
    }
}
