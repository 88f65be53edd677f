package net.minecraft.world.level;

/**
 * Stand-in for Minecraft's level accessor: what events hand out as "the level".
 */
public interface LevelAccessor extends BlockGetter {
}
