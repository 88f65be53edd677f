/*
 * Gives each block constant the mod refers to as a static field, built straight from the stub's
 * block classes with an id and a boolean flag, so other stub and mod code can compare or type-test
 * blocks against them. Unlike the game's Blocks, whose constants are registered block objects with
 * full block properties, each one here is a bare object made from an id and that flag. Several
 * constants are plain class_2248 here although the game gives them their own block subclasses,
 * among them water and lava (liquid blocks), sand, red sand and gravel (falling blocks) and snow
 * (a snow layer block), so instanceof tests on those blocks answer differently than in the game.
 */
package net.minecraft;

/**
 * Stand-in for Minecraft's Blocks: the block constants the mod names, each of the block class the
 * game gives it (so that {@code instanceof} tests answer as in the game).
 */
public final class class_2246 {
    private class_2246() {
    }

    /** ≈IRON_DOOR. */
    public static final class_2248 field_9973 = new class_2323("iron_door", true);
    /** ≈SANDSTONE. */
    public static final class_2248 field_9979 = new class_2248("sandstone", true);
    /** ≈CRAFTING_TABLE. */
    public static final class_2248 field_9980 = new class_2304("crafting_table", true);
    /** ≈LADDER. */
    public static final class_2248 field_9983 = new class_2399("ladder", false);
    /** ≈BEDROCK. */
    public static final class_2248 field_9987 = new class_2248("bedrock", true);
    /** ≈MOSSY_COBBLESTONE. */
    public static final class_2248 field_9989 = new class_2248("mossy_cobblestone", true);
    /** ≈JACK_O_LANTERN. */
    public static final class_2248 field_10009 = new class_2248("jack_o_lantern", true);
    /** ≈EMERALD_ORE. */
    public static final class_2248 field_10013 = new class_2248("emerald_ore", true);
    /** ≈DETECTOR_RAIL. */
    public static final class_2248 field_10025 = new class_2241("detector_rail", false);
    /** ≈GLASS. */
    public static final class_2248 field_10033 = new class_2248("glass", true);
    /** ≈CHEST. */
    public static final class_2248 field_10034 = new class_2281("chest", true);
    /** ≈FIRE. */
    public static final class_2248 field_10036 = new class_2358("fire", false);
    /** ≈STONE_BRICKS. */
    public static final class_2248 field_10056 = new class_2248("stone_bricks", true);
    /** ≈MOSSY_STONE_BRICKS. */
    public static final class_2248 field_10065 = new class_2248("mossy_stone_bricks", true);
    /** ≈REDSTONE_ORE. */
    public static final class_2248 field_10080 = new class_2248("redstone_ore", true);
    /** ≈IRON_BLOCK. */
    public static final class_2248 field_10085 = new class_2248("iron_block", true);
    /** ≈LAPIS_ORE. */
    public static final class_2248 field_10090 = new class_2248("lapis_ore", true);
    /** ≈WALL_TORCH. */
    public static final class_2248 field_10099 = new class_2555("wall_torch", false);
    /** ≈SAND. */
    public static final class_2248 field_10102 = new class_2248("sand", true);
    /** ≈BRICKS. */
    public static final class_2248 field_10104 = new class_2248("bricks", true);
    /** ≈CHIPPED_ANVIL. */
    public static final class_2248 field_10105 = new class_2199("chipped_anvil", true);
    /** ≈FERN. */
    public static final class_2248 field_10112 = new class_2248("fern", false);
    /** ≈AIR. */
    public static final class_2248 field_10124 = new class_2248("air", false);
    /** ≈CARVED_PUMPKIN. */
    public static final class_2248 field_10147 = new class_2248("carved_pumpkin", true);
    /** ≈LAVA. */
    public static final class_2248 field_10164 = new class_2248("lava", false);
    /** ≈RAIL. */
    public static final class_2248 field_10167 = new class_2241("rail", false);
    /** ≈GLOWSTONE. */
    public static final class_2248 field_10171 = new class_2248("glowstone", true);
    /** ≈NOTE_BLOCK. */
    public static final class_2248 field_10179 = new class_2428("note_block", true);
    /** ≈FURNACE. */
    public static final class_2248 field_10181 = new class_2363("furnace", true);
    /** ≈DISPENSER. */
    public static final class_2248 field_10200 = new class_2315("dispenser", true);
    /** ≈DIAMOND_BLOCK. */
    public static final class_2248 field_10201 = new class_2248("diamond_block", true);
    /** ≈GOLD_BLOCK. */
    public static final class_2248 field_10205 = new class_2248("gold_block", true);
    /** ≈IRON_ORE. */
    public static final class_2248 field_10212 = new class_2248("iron_ore", true);
    /** ≈NETHER_QUARTZ_ORE. */
    public static final class_2248 field_10213 = new class_2248("nether_quartz_ore", true);
    /** ≈TALL_GRASS. */
    public static final class_2248 field_10214 = new class_2248("tall_grass", false);
    /** ≈GRASS_BLOCK. */
    public static final class_2248 field_10219 = new class_2248("grass_block", true);
    /** ≈JUKEBOX. */
    public static final class_2248 field_10223 = new class_2387("jukebox", true);
    /** ≈DROPPER. */
    public static final class_2248 field_10228 = new class_2325("dropper", true);
    /** ≈EMERALD_BLOCK. */
    public static final class_2248 field_10234 = new class_2248("emerald_block", true);
    /** ≈GRAVEL. */
    public static final class_2248 field_10255 = new class_2248("gravel", true);
    /** ≈SPAWNER. */
    public static final class_2248 field_10260 = new class_2496("spawner", true);
    /** ≈NETHER_BRICKS. */
    public static final class_2248 field_10266 = new class_2248("nether_bricks", true);
    /** ≈OBSERVER. */
    public static final class_2248 field_10282 = new class_2426("observer", true);
    /** ≈GLASS_PANE. */
    public static final class_2248 field_10285 = new class_2389("glass_pane", true);
    /** ≈REDSTONE_WALL_TORCH. */
    public static final class_2248 field_10301 = new class_2248("redstone_wall_torch", false);
    /** ≈HOPPER. */
    public static final class_2248 field_10312 = new class_2377("hopper", true);
    /** ≈LARGE_FERN. */
    public static final class_2248 field_10313 = new class_2248("large_fern", false);
    /** ≈BEACON. */
    public static final class_2248 field_10327 = new class_2238("beacon", true);
    /** ≈BREWING_STAND. */
    public static final class_2248 field_10333 = new class_2260("brewing_stand", true);
    /** ≈TORCH. */
    public static final class_2248 field_10336 = new class_2527("torch", false);
    /** ≈STONE. */
    public static final class_2248 field_10340 = new class_2248("stone", true);
    /** ≈RED_SANDSTONE. */
    public static final class_2248 field_10344 = new class_2248("red_sandstone", true);
    /** ≈HAY_BLOCK. */
    public static final class_2248 field_10359 = new class_2248("hay_block", true);
    /** ≈FARMLAND. */
    public static final class_2248 field_10362 = new class_2248("farmland", true);
    /** ≈LEVER. */
    public static final class_2248 field_10363 = new class_2401("lever", false);
    /** ≈TNT. */
    public static final class_2248 field_10375 = new class_2530("tnt", true);
    /** ≈TRAPPED_CHEST. */
    public static final class_2248 field_10380 = new class_2281("trapped_chest", true);
    /** ≈COAL_BLOCK. */
    public static final class_2248 field_10381 = new class_2248("coal_block", true);
    /** ≈WATER. */
    public static final class_2248 field_10382 = new class_2248("water", false);
    /** ≈MYCELIUM. */
    public static final class_2248 field_10402 = new class_2248("mycelium", true);
    /** ≈DAMAGED_ANVIL. */
    public static final class_2248 field_10414 = new class_2199("damaged_anvil", true);
    /** ≈CRACKED_STONE_BRICKS. */
    public static final class_2248 field_10416 = new class_2248("cracked_stone_bricks", true);
    /** ≈COAL_ORE. */
    public static final class_2248 field_10418 = new class_2248("coal_ore", true);
    /** ≈POWERED_RAIL. */
    public static final class_2248 field_10425 = new class_2241("powered_rail", false);
    /** ≈DEAD_BUSH. */
    public static final class_2248 field_10428 = new class_2248("dead_bush", false);
    /** ≈DIAMOND_ORE. */
    public static final class_2248 field_10442 = new class_2248("diamond_ore", true);
    /** ≈ENDER_CHEST. */
    public static final class_2248 field_10443 = new class_2336("ender_chest", true);
    /** ≈COBBLESTONE. */
    public static final class_2248 field_10445 = new class_2248("cobblestone", true);
    /** ≈CLAY. */
    public static final class_2248 field_10460 = new class_2248("clay", true);
    /** ≈END_STONE. */
    public static final class_2248 field_10471 = new class_2248("end_stone", true);
    /** ≈SNOW. */
    public static final class_2248 field_10477 = new class_2248("snow", false);
    /** ≈SHORT_GRASS. */
    public static final class_2248 field_10479 = new class_2248("short_grass", false);
    /** ≈ENCHANTING_TABLE. */
    public static final class_2248 field_10485 = new class_2331("enchanting_table", true);
    /** ≈SNOW_BLOCK. */
    public static final class_2248 field_10491 = new class_2248("snow_block", true);
    /** ≈BOOKSHELF. */
    public static final class_2248 field_10504 = new class_2248("bookshelf", true);
    /** ≈NETHERRACK. */
    public static final class_2248 field_10515 = new class_2248("netherrack", true);
    /** ≈REDSTONE_TORCH. */
    public static final class_2248 field_10523 = new class_2248("redstone_torch", false);
    /** ≈RED_SAND. */
    public static final class_2248 field_10534 = new class_2248("red_sand", true);
    /** ≈ANVIL. */
    public static final class_2248 field_10535 = new class_2199("anvil", true);
    /** ≈OBSIDIAN. */
    public static final class_2248 field_10540 = new class_2248("obsidian", true);
    /** ≈ACTIVATOR_RAIL. */
    public static final class_2248 field_10546 = new class_2241("activator_rail", false);
    /** ≈CHISELED_STONE_BRICKS. */
    public static final class_2248 field_10552 = new class_2248("chiseled_stone_bricks", true);
    /** ≈PISTON. */
    public static final class_2248 field_10560 = new class_2665("piston", true);
    /** ≈DIRT. */
    public static final class_2248 field_10566 = new class_2248("dirt", true);
    /** ≈GOLD_ORE. */
    public static final class_2248 field_10571 = new class_2248("gold_ore", true);
    /** ≈IRON_BARS. */
    public static final class_2248 field_10576 = new class_2389("iron_bars", true);
    /** ≈CAULDRON. */
    public static final class_2248 field_10593 = new class_5546("cauldron", true);
    /** ≈STICKY_PISTON. */
    public static final class_2248 field_10615 = new class_2665("sticky_piston", true);
    /** ≈BARREL. */
    public static final class_2248 field_16328 = new class_3708("barrel", true);
    /** ≈BLAST_FURNACE. */
    public static final class_2248 field_16333 = new class_2363("blast_furnace", true);
    /** ≈SMOKER. */
    public static final class_2248 field_16334 = new class_2363("smoker", true);
    /** ≈SOUL_FIRE. */
    public static final class_2248 field_22089 = new class_2248("soul_fire", false);
    /** ≈SOUL_TORCH. */
    public static final class_2248 field_22092 = new class_2527("soul_torch", false);
    /** ≈SOUL_WALL_TORCH. */
    public static final class_2248 field_22093 = new class_2555("soul_wall_torch", false);
    /** ≈NETHERITE_BLOCK. */
    public static final class_2248 field_22108 = new class_2248("netherite_block", true);
    /** ≈CRYING_OBSIDIAN. */
    public static final class_2248 field_22423 = new class_2248("crying_obsidian", true);
    /** ≈NETHER_GOLD_ORE. */
    public static final class_2248 field_23077 = new class_2248("nether_gold_ore", true);
    /** ≈COPPER_ORE. */
    public static final class_2248 field_27120 = new class_2248("copper_ore", true);
    /** ≈DEEPSLATE. */
    public static final class_2248 field_28888 = new class_2248("deepslate", true);
    /** ≈DEEPSLATE_GOLD_ORE. */
    public static final class_2248 field_29026 = new class_2248("deepslate_gold_ore", true);
    /** ≈DEEPSLATE_IRON_ORE. */
    public static final class_2248 field_29027 = new class_2248("deepslate_iron_ore", true);
    /** ≈DEEPSLATE_LAPIS_ORE. */
    public static final class_2248 field_29028 = new class_2248("deepslate_lapis_ore", true);
    /** ≈DEEPSLATE_DIAMOND_ORE. */
    public static final class_2248 field_29029 = new class_2248("deepslate_diamond_ore", true);
    /** ≈DEEPSLATE_REDSTONE_ORE. */
    public static final class_2248 field_29030 = new class_2248("deepslate_redstone_ore", true);
    /** ≈DEEPSLATE_COAL_ORE. */
    public static final class_2248 field_29219 = new class_2248("deepslate_coal_ore", true);
    /** ≈DEEPSLATE_EMERALD_ORE. */
    public static final class_2248 field_29220 = new class_2248("deepslate_emerald_ore", true);
    /** ≈DEEPSLATE_COPPER_ORE. */
    public static final class_2248 field_29221 = new class_2248("deepslate_copper_ore", true);
    /** ≈MUD_BRICKS. */
    public static final class_2248 field_37557 = new class_2248("mud_bricks", true);
    /** ≈CHISELED_BOOKSHELF. */
    public static final class_2248 field_40276 = new class_2248("chiseled_bookshelf", true);
    /** ≈PUMPKIN. */
    public static final class_2248 field_46282 = new class_2248("pumpkin", true);
    /** ≈MELON. */
    public static final class_2248 field_46283 = new class_2248("melon", true);
    /** ≈ATTACHED_PUMPKIN_STEM. */
    public static final class_2248 field_46284 = new class_2248("attached_pumpkin_stem", false);
    /** ≈ATTACHED_MELON_STEM. */
    public static final class_2248 field_46285 = new class_2248("attached_melon_stem", false);
    /** ≈PUMPKIN_STEM. */
    public static final class_2248 field_46286 = new class_2248("pumpkin_stem", false);
    /** ≈MELON_STEM. */
    public static final class_2248 field_46287 = new class_2248("melon_stem", false);

}
