/*
 * Wraps the fungus block's growth method so that the original runs inside
 * FabricMutationContext.during. The context carries the position's method_10062 value as its first
 * field, null as its second and false for all four flags. Two wrappers cover two names and
 * descriptors of the method. @Pseudo and require = 0 let the mixin apply when a target class or
 * method is absent, so only the signature the running game has gets wrapped and the other is
 * skipped without error.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.Coerce;

/**
 * Runs nether fungus growth with the fungus position as the mutation context.
 */
@Pseudo
@Mixin(targets = {"net/minecraft/class_4771", "net/minecraft/world/level/block/NetherFungusBlock"})
abstract class FungusGrowthMixin
{

    @WrapMethod(method = "method_9652(Lnet/minecraft/class_3218;Lnet/minecraft/class_5819;Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;)V",
        require = 0)
    private void griefPrevention$grow(class_3218 level, class_5819 random, class_2338 pos, class_2680 state,
        Operation<Void> original)
    {
        FabricMutationContext.during(new FabricMutationContext.Context(pos.method_10062(), null,
            false, false, false, false), () -> {
                // The growth call itself is unchanged; the wrapper adds only the surrounding
                // context.
                original.call(level, random, pos, state);
                // during takes a value-returning callback, while the wrapped method returns
                // nothing, so the lambda ends with return null.
                return null;
            });
    }

    // This variant's descriptor carries a fifth parameter; @Coerce Object accepts it without
    // naming its type, and it is handed back to the original as received.
    @WrapMethod(method = "performBonemeal(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/util/RandomSource;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/block/BonemealSource;)V",
        require = 0)
    private void griefPrevention$growModern(class_3218 level, class_5819 random, class_2338 pos, class_2680 state,
        @Coerce Object source, Operation<Void> original)
    {
        // The context is built exactly as above, so both signatures record the same position.
        FabricMutationContext.during(new FabricMutationContext.Context(pos.method_10062(), null,
            false, false, false, false), () -> {
                original.call(level, random, pos, state, source);
                return null;
            });
    }
}
