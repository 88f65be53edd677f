/*
 * Wraps sapling growth so the tree generation started by advanceTree runs inside a
 * FabricMutationContext tied to the sapling's position.
 */
package com.belrovo.neoforge.mc1_21_11.mixin;

import com.belrovo.neoforge.mc1_21_11.FabricMutationContext;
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
            ServerLevel level,
            BlockPos pos,
            BlockState state,
            RandomSource random,
            Operation<Void> original) {
        // pos.immutable() is stored because the passed position may be mutable and could change
        // after the context is built. No player is given and every flag is false.
        FabricMutationContext.during(
                new FabricMutationContext.Context(pos.immutable(), null, false, false, false, false),
                () -> {
                    // The original arguments are forwarded unchanged, so growth proceeds as in
                    // vanilla, only within the context.
                    original.call(level, pos, state, random);
                    return null;
                });
    }
}
