/*
 * Wraps the whole of method_10507 of class_2473 in a FabricMutationContext. That context carries
 * pos.method_10062() in its first slot and no actor, and all its flags are false.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.class_2338;
import net.minecraft.class_2473;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_2473.class)
abstract class SaplingGrowthMixin {
    @WrapMethod(method = "method_10507")
    private void griefPrevention$grow(class_3218 level, class_2338 pos, class_2680 state, class_5819 random, Operation<Void> original) {
        // Code that reads FabricMutationContext.current() while original.call runs gets this
        // context, such as the portal checks in this package.
        FabricMutationContext.during(
            new FabricMutationContext.Context(pos.method_10062(), null, false, false, false, false),
            () -> {
                original.call(level, pos, state, random);
                return null;
            }
        );
    }
}
