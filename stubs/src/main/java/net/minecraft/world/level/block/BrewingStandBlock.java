package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's brewing stand block: a type that callers test with instanceof.
 */
public class BrewingStandBlock extends Block {
    public BrewingStandBlock(String id) {
        super(id);
    }
}
