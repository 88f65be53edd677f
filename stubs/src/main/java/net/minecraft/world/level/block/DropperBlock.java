package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's dropper block: a type that callers test with instanceof.
 */
public class DropperBlock extends DispenserBlock {
    public DropperBlock(String id) {
        super(id);
    }
}
