package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's bed block: a type that callers test with instanceof.
 */
public class BedBlock extends Block {
    public BedBlock(String id) {
        super(id);
    }
}
