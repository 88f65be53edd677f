package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's door block: a type that callers test with instanceof.
 */
public class DoorBlock extends Block {
    public DoorBlock(String id) {
        super(id);
    }
}
