/*
 * Wraps bone-meal growth of nether fungus so all of it runs inside a FabricMutationContext tied to
 * the fungus position. There are two wrappers for two performBonemeal signatures, and one of them
 * takes an extra BonemealSource argument. require = 0 on each wrapper and @Pseudo on the class let
 * any target or signature be missing without failing. Code that calls
 * FabricMutationContext.current() during the growth sees this context.
 */
package com.belrovo.neoforge.mc1_21_10.mixin;

import com.belrovo.neoforge.mc1_21_10.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.Coerce;

@Pseudo
@Mixin(targets = {"net/minecraft/world/level/block/FungusBlock", "net/minecraft/world/level/block/NetherFungusBlock"})
abstract class FungusGrowthMixin {

    @WrapMethod(method = "performBonemeal(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/util/RandomSource;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;)V", require = 0)
    private void griefPrevention$grow(
            ServerLevel level,
            RandomSource random,
            BlockPos position,
            BlockState state,
            Operation<Void> original
    ) {
        // The context holds an immutable copy of the position and no actor, and all four flags are
        // false. The copy keeps a mutable BlockPos that is changed later from altering the
        // context.
        FabricMutationContext.during(new FabricMutationContext.Context(position.immutable(), null, false, false, false, false), () -> {
            original.call(level, random, position, state);
            // The wrapped method is void, so the lambda returns null only to satisfy the
            // value-returning body that during expects.
            return null;
        });
    }

    // @Coerce Object takes the BonemealSource argument without naming its type in this code.
    @WrapMethod(method = "performBonemeal(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/util/RandomSource;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/block/BonemealSource;)V", require = 0)
    private void griefPrevention$growModern(
            ServerLevel level,
            RandomSource random,
            BlockPos position,
            BlockState state,
            @Coerce Object source,
            Operation<Void> original
    ) {
        // This uses the same context as the other wrapper and passes the source argument through
        // unchanged.
        FabricMutationContext.during(new FabricMutationContext.Context(position.immutable(), null, false, false, false, false), () -> {
            original.call(level, random, position, state, source);
            return null;
        });
    }
}
