package net.minecraft.world.level.block.state;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stand-in for Minecraft's block state. Each block has exactly one state, so states compare by
 * identity as the game's do.
 */
public final class BlockState {
    private final Block block;

    BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return tag.values().contains(block);
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    /** True for water and lava. */
    public boolean liquid() {
        return block == Blocks.WATER || block == Blocks.LAVA;
    }

    /** True when the collision box is the full cube. */
    public boolean isSolid() {
        return behaviour().shape == BlockBehaviour.FULL;
    }

    /** True when the collision box is the full cube, as with the game's solid blocks. */
    public boolean isSuffocating(BlockGetter level, BlockPos pos) {
        return isSolid();
    }

    public boolean canBeReplaced() {
        return behaviour().replaceable;
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        AABB shape = behaviour().shape;
        return new VoxelShape(shape == null ? List.of() : List.of(shape));
    }

    /** The block typed as its base class, whose package-private properties this package reads. */
    private BlockBehaviour behaviour() {
        return block;
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
