/*
 * Wraps MushroomBlock.growMushroom so that large-mushroom growth runs inside
 * FabricMutationContext.during with the mushroom's position as the origin. The boolean result of
 * the growth is passed back unchanged.
 */
package com.belrovo.neoforge.mc26_1.mixin;

import com.belrovo.neoforge.mc26_1.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.MushroomBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Frames vanilla mushroom growth with the position it grows from.
 */
@Mixin(MushroomBlock.class)
abstract class MushroomGrowthMixin {

    @WrapMethod(method = "growMushroom")
    private boolean griefPrevention$grow(
            ServerLevel level,
            BlockPos pos,
            BlockState state,
            RandomSource random,
            Operation<Boolean> original
    ) {
        // The position is made immutable so that later changes to a mutable caller position do not
        // alter the context; the actor is null and the four flags are false.
        return FabricMutationContext.during(new FabricMutationContext.Context(pos.immutable(), null,
                false, false, false, false), () -> original.call(level, pos, state, random));
    }
}
