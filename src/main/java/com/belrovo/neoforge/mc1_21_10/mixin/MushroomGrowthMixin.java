/*
 * Runs the growth of a mushroom into a huge mushroom inside a FabricMutationContext tied to the
 * mushroom's position. Code that reads the context while growMushroom places blocks sees where the
 * growth began.
 */
package com.belrovo.neoforge.mc1_21_10.mixin;

import com.belrovo.neoforge.mc1_21_10.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.MushroomBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(MushroomBlock.class)
abstract class MushroomGrowthMixin {

    @WrapMethod(method = "growMushroom")
    private boolean griefPrevention$grow(
            ServerLevel level,
            BlockPos position,
            BlockState state,
            RandomSource random,
            Operation<Boolean> original
    ) {
        // No actor is set and all four flags are false. The position is copied with immutable() so
        // later changes to a mutable position cannot alter the context. The boolean result of
        // growMushroom is passed back unchanged.
        return FabricMutationContext.during(
                new FabricMutationContext.Context(position.immutable(), null, false, false, false, false),
                () -> original.call(level, position, state, random)
        );
    }
}
