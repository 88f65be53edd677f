/*
 * Wraps sapling growth so the whole tree-advancing step, including every block it sets, runs
 * inside a FabricMutationContext that holds the sapling's position, has no player and has all
 * flags false.
 */
package com.belrovo.neoforge.mc1_21_10.mixin;

import com.belrovo.neoforge.mc1_21_10.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(SaplingBlock.class)
abstract class SaplingGrowthMixin {
    @WrapMethod(method = "advanceTree")
    private void griefPrevention$grow(
            ServerLevel level, BlockPos pos, BlockState state, RandomSource random,
            Operation<Void> original) {
        // immutable() keeps a fixed copy of the position in the context, even if the caller passes
        // a mutable position and moves it later.
        FabricMutationContext.during(new FabricMutationContext.Context(
                pos.immutable(),
                null,
                false,
                false,
                false,
                false), () -> {
                    original.call(level, pos, state, random);
                    return null;
                });
    }
}
