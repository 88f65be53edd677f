package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's block entity: extra state at one block position, set into a level with
 * {@link Level#setBlockEntity}.
 */
public class BlockEntity {
    private final BlockPos worldPosition;
    private @Nullable Level level;

    public BlockEntity(BlockPos pos) {
        this.worldPosition = pos.immutable();
    }

    public @Nullable Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }
}
