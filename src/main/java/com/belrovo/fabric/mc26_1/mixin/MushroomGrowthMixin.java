package com.belrovo.fabric.mc26_1.mixin;

import com.belrovo.fabric.mc26_1.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.MushroomBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Supplies growth-origin context to the block changes of a growing huge mushroom.
 */
@Mixin(MushroomBlock.class)
abstract class MushroomGrowthMixin {

    /**
     * Runs mushroom growth with its origin position as the mutation context.
     */
    @WrapMethod(method = "growMushroom")
    private boolean griefPrevention$grow(
        ServerLevel level,
        BlockPos origin,
        BlockState state,
        RandomSource random,
        Operation<Boolean> operation
    ) {
        // Block changes made during growth see the origin as their position. immutable() keeps
        // that position fixed even if the caller reuses a mutable BlockPos. No actor is set.
        return FabricMutationContext.during(
            new FabricMutationContext.Context(origin.immutable(), null, false, false, false, false),
            () -> operation.call(level, origin, state, random)
        );
    }
}
