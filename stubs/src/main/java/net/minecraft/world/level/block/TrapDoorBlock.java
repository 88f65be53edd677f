package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's trapdoor block: a type that callers test with instanceof.
 */
public class TrapDoorBlock extends Block {
    public TrapDoorBlock(String id) {
        super(id);
    }
}
