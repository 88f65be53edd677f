package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's block behaviour, the base of every block: the collision box, whether a
 * placement may replace the block, and the block's one state (stand-in blocks have no properties).
 */
public abstract class BlockBehaviour {
    /** The full-cube collision box most blocks have. */
    protected static final AABB FULL = new AABB(0, 0, 0, 1, 1, 1);

    final @Nullable AABB shape;
    final boolean replaceable;
    private final BlockState defaultState = new BlockState((Block) this);

    /**
     * @param shape       collision box in block coordinates, or null for none
     * @param replaceable whether placing a block into this one replaces it (air, plants, fluids)
     */
    protected BlockBehaviour(@Nullable AABB shape, boolean replaceable) {
        this.shape = shape;
        this.replaceable = replaceable;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }
}
