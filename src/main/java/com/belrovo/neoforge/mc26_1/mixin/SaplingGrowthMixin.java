/*
 * Wraps sapling tree growth so that the whole tree is generated inside a mutation context
 * recording the sapling's position. Protection checks on the blocks the tree places can then refer
 * to where it grew from.
 */
package com.belrovo.neoforge.mc26_1.mixin;

import com.belrovo.neoforge.mc26_1.FabricMutationContext;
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
    private void griefPrevention$grow(ServerLevel level, BlockPos pos, BlockState state, RandomSource random,
                                      Operation<Void> original) {
        // immutable() keeps the recorded origin fixed even if pos is a mutable position that the
        // caller later moves. No actor is set, and every flag is false.
        FabricMutationContext.during(new FabricMutationContext.Context(pos.immutable(), null, false, false, false, false),
                () -> {
                    original.call(level, pos, state, random);
                    return null;
                });
    }
}
