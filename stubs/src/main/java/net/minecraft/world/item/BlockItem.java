package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/**
 * Stand-in for Minecraft's block item: the item that places its block.
 */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, String id) {
        super(id);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
