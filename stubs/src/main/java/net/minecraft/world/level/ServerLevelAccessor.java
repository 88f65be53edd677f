package net.minecraft.world.level;

/**
 * Stand-in for Minecraft's server level accessor: a level on the server side.
 */
public interface ServerLevelAccessor extends LevelAccessor {
}
