package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's wool carpet block: a type that callers test with instanceof.
 */
public class WoolCarpetBlock extends CarpetBlock {
    public WoolCarpetBlock(String id) {
        super(id);
    }
}
