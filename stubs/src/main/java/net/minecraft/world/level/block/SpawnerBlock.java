package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's spawner block: a type that callers test with instanceof.
 */
public class SpawnerBlock extends Block {
    public SpawnerBlock(String id) {
        super(id);
    }
}
