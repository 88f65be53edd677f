package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Stand-in for Minecraft's block-placement context: where a block placed against a face would go.
 */
public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        super(player.level(), player, hand, itemStack, hitResult);
    }

    /**
     * Where the block goes: the clicked block if a placement replaces it (air, plants, fluids),
     * else the block in front of the clicked face.
     */
    public BlockPos getClickedPos() {
        BlockPos clicked = getHitResult().getBlockPos();
        return getLevel().getBlockState(clicked).canBeReplaced()
                ? clicked
                : clicked.relative(getHitResult().getDirection(), 1);
    }
}
