/*
 * Runs nether fungus bonemeal growth inside a FabricMutationContext positioned at the fungus block
 * with no actor, so block changes made while it grows can be tied to that position. Two wrappers
 * cover two performBonemeal signatures, one without and one with a trailing BonemealSource
 * argument. Both are optional (require = 0), so whichever exists in the running game is wrapped
 * and the other is skipped.
 */
package com.belrovo.neoforge.mc1_21_11.mixin;

import com.belrovo.neoforge.mc1_21_11.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.Coerce;

@Mixin(targets = {
        "net.minecraft.world.level.block.FungusBlock",
        "net.minecraft.world.level.block.NetherFungusBlock"
})
@Pseudo
abstract class FungusGrowthMixin
{
    @WrapMethod(
            method = "performBonemeal(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/util/RandomSource;"
                    + "Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;)V",
            require = 0)
    private void griefPrevention$grow(ServerLevel level,
            RandomSource random, BlockPos pos, BlockState state,
            Operation<Void> original)
    {
        // pos.immutable() is stored because the caller may pass a mutable position that later
        // changes; the context has no actor and all four flags false.
        FabricMutationContext.during(new FabricMutationContext.Context(pos.immutable(), null,
                false, false, false, false), () -> {
            original.call(level, random, pos, state);
            // during takes a value-returning callback, so the void call is wrapped and null
            // returned.
            return null;
        });
    }

    // @Coerce Object on the source parameter accepts the BonemealSource argument without naming
    // its type at compile time; the context built here is the same as in the older signature.
    @WrapMethod(
            method = "performBonemeal(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/util/RandomSource;"
                    + "Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;"
                    + "Lnet/minecraft/world/level/block/BonemealSource;)V",
            require = 0)
    private void griefPrevention$growModern(ServerLevel level,
            RandomSource random, BlockPos pos, BlockState state,
            @Coerce Object source, Operation<Void> original)
    {
        FabricMutationContext.during(new FabricMutationContext.Context(pos.immutable(), null,
                false, false, false, false), () -> {
            original.call(level, random, pos, state, source);
            return null;
        });
    }
}
