/*
 * Runs mushroom growth inside a FabricMutationContext positioned at the mushroom block with no
 * actor, so blocks placed as the mushroom grows can be attributed to that position.
 */
package com.belrovo.neoforge.mc1_21_11.mixin;

import com.belrovo.neoforge.mc1_21_11.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.MushroomBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(MushroomBlock.class)
abstract class MushroomGrowthMixin
{
    @WrapMethod(method = "growMushroom")
    private boolean griefPrevention$grow(ServerLevel level, BlockPos pos,
            BlockState state, RandomSource random,
            Operation<Boolean> original)
    {
        // The position is made immutable before it is stored, and growMushroom's boolean result
        // passes through unchanged.
        return FabricMutationContext.during(new FabricMutationContext.Context(
                pos.immutable(), null, false, false, false, false),
                () -> original.call(level, pos, state, random));
    }
}
