/*
 * Adds a claim check to the method_11537 call made inside method_11481 of class_2665. The boolean
 * from that call on the class_2674 resolver is kept only when FabricWorldProtection.mayMovePiston
 * also allows it. The level, position, facing and extending flag come from the enclosing method's
 * own parameters. Three values read from the resolver are passed along with them.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricWorldProtection;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2665;
import net.minecraft.class_2674;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_2665.class)
abstract class PistonBaseBlockMixin {

    @WrapOperation(
        method = "method_11481",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_2674;method_11537()Z"
        )
    )
    private boolean griefPrevention$keepPistonsInsideClaims(
        class_2674 resolver,
        Operation<Boolean> original,
        @Local(argsOnly = true) class_1937 level,
        @Local(argsOnly = true) class_2338 pos,
        @Local(argsOnly = true) class_2350 facing,
        @Local(argsOnly = true) boolean extending
    ) {
        // The original call runs first, so the three resolver values are read only after it has
        // returned true. When it returns false, mayMovePiston is never called.
        return original.call(resolver)
            && FabricWorldProtection.mayMovePiston(
                level,
                pos,
                facing,
                extending,
                resolver.method_35299(),
                resolver.method_11541(),
                resolver.method_11536()
            );
    }
}
