/*
 * Wraps nether fungus bonemeal growth so the block changes it makes run inside a
 * FabricMutationContext that carries the fungus position as origin and no actor. @Pseudo, the two
 * target class names and require = 0 on each wrapper let the mixin apply to whichever class and
 * signature exists without failing on the others.
 */
package com.belrovo.fabric.mc26_1.mixin;

import com.belrovo.fabric.mc26_1.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.Coerce;

/**
 * Wraps both bonemeal signatures used by crimson/warped fungus.
 */
@Pseudo
@Mixin(targets = {
        "net.minecraft.world.level.block.FungusBlock",
        "net.minecraft.world.level.block.NetherFungusBlock"
})
abstract class FungusGrowthMixin {

    @WrapMethod(method = "performBonemeal(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/util/RandomSource;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;)V", require = 0)
    private void griefPrevention$grow(ServerLevel level, RandomSource random, BlockPos pos, BlockState state, Operation<Void> operation) {
        // pos.immutable() keeps a mutable BlockPos that the growth code changes later from
        // shifting the recorded origin; the lambda returns null because during expects a result
        // while the wrapped method is void.
        FabricMutationContext.during(new FabricMutationContext.Context(pos.immutable(), null, false, false, false, false),
                () -> { operation.call(level, random, pos, state); return null; });
    }

    /** Signature variant with a bonemeal-source argument. */
    @WrapMethod(method = "performBonemeal(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/util/RandomSource;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/block/BonemealSource;)V", require = 0)
    private void griefPrevention$growModern(
            ServerLevel level,
            RandomSource random,
            BlockPos pos,
            BlockState state,
            @Coerce Object source,
            Operation<Void> operation) {
        FabricMutationContext.during(new FabricMutationContext.Context(pos.immutable(), null, false, false, false, false),
                () -> {
                    // The bonemeal-source argument passes through unchanged; @Coerce lets it be
                    // typed as Object, so this file needs no reference to the BonemealSource
                    // class.
                    operation.call(level, random, pos, state, source);
                    return null;
                });
    }
}
