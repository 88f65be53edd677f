/*
 * Wraps SaplingBlock.advanceTree so the whole growth step runs inside a FabricMutationContext.
 * That context holds the sapling's position, a null actor and all four flags false, and any block
 * the tree places is set while it is active.
 */
package com.belrovo.fabric.mc26_1.mixin;

import com.belrovo.fabric.mc26_1.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(SaplingBlock.class)
abstract class SaplingGrowthMixin
{
    @WrapMethod(method = "advanceTree")
    private void griefPrevention$grow(ServerLevel level, BlockPos position, BlockState state, RandomSource random, Operation<Void> original)
    {
        // A BlockPos may be a mutable instance, so immutable() gives a copy that does not change
        // if the caller later reuses the object.
        FabricMutationContext.during(new FabricMutationContext.Context(position.immutable(), null, false, false, false, false), () ->
        {
            // The wrapped call gets the original arguments unchanged.
            original.call(level, position, state, random);
            return null;
        });
    }
}
