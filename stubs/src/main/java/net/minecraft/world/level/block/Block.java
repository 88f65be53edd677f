package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's block: a registry-like constant with an id (see {@link Blocks}), its
 * state and its item.
 */
public class Block extends BlockBehaviour implements ItemLike {
    /** Every block by id (without the {@code minecraft:} namespace), as the block registry. */
    public static final Map<String, Block> REGISTRY = new HashMap<>();

    private final String id;
    private @Nullable Item item;

    /** A block with a full-cube collision box that placements do not replace. */
    public Block(String id) {
        this(id, FULL, false);
    }

    public Block(String id, @Nullable AABB shape, boolean replaceable) {
        super(shape, replaceable);
        this.id = id;
        REGISTRY.put(id, this);
    }

    /** The state a placement puts down; stand-in blocks have one state. */
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    /** The block's item, made once on first use. */
    @Override
    public synchronized Item asItem() {
        if (item == null) {
            item = new BlockItem(this, id);
        }
        return item;
    }

    @Override
    public String toString() {
        return "Block{minecraft:" + id + "}";
    }
}
