/*
 * Wraps fungus bonemeal growth so that the vanilla growth runs inside
 * FabricMutationContext.during, with a Context that carries the fungus position, no actor and all
 * four flags false. Block changes made while the tree grows can then be tied to that origin. Both
 * wraps are optional, and @Pseudo with two class names lets them apply to whichever fungus class
 * exists.
 */
package com.belrovo.neoforge.mc26_1.mixin;

import com.belrovo.neoforge.mc26_1.FabricMutationContext;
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
 * Frames crimson/warped fungus bonemeal growth with the position it grows from.
 */
@Pseudo
@Mixin(targets = {
        "net.minecraft.world.level.block.FungusBlock",
        "net.minecraft.world.level.block.NetherFungusBlock"
})
abstract class FungusGrowthMixin {

    // This overload has four parameters, and the next one has a fifth, BonemealSource, parameter;
    // with require = 0 on each, whichever signature exists is wrapped, and a missing one fails
    // nothing.
    @WrapMethod(method = "performBonemeal(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/util/RandomSource;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;)V", require = 0)
    private void griefPrevention$grow(
            ServerLevel level,
            RandomSource random,
            BlockPos pos,
            BlockState state,
            Operation<Void> original
    ) {
        // immutable() keeps a mutable position that the caller changes after this call from
        // altering the recorded origin.
        FabricMutationContext.during(new FabricMutationContext.Context(pos.immutable(), null,
                false, false, false, false), () -> {
            original.call(level, random, pos, state);
            // The method returns void, but during expects a value-returning callback, so the
            // lambda returns null.
            return null;
        });
    }

    // @Coerce lets the BonemealSource parameter be declared as Object here.
    @WrapMethod(method = "performBonemeal(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/util/RandomSource;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/block/BonemealSource;)V", require = 0)
    private void griefPrevention$growModern(
            ServerLevel level,
            RandomSource random,
            BlockPos pos,
            BlockState state,
            @Coerce Object source,
            Operation<Void> original
    ) {
        FabricMutationContext.during(new FabricMutationContext.Context(pos.immutable(), null,
                false, false, false, false), () -> {
            original.call(level, random, pos, state, source);
            return null;
        });
    }
}
