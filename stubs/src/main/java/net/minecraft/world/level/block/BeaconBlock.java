package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's beacon block: a type that callers test with instanceof.
 */
public class BeaconBlock extends Block {
    public BeaconBlock(String id) {
        super(id);
    }
}
