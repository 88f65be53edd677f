/*
 * Asks FabricWorldProtection.mayFlow before each call of the fluid's method_15745, passing on the
 * level, position, direction and fluid state that the call received. When the answer is false, the
 * call is cancelled at its head, so none of that method's work takes place.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricWorldProtection;

import net.minecraft.class_1936;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3609;
import net.minecraft.class_3610;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps flowing fluids from spreading where they may not flow.
 */
@Mixin(class_3609.class)
abstract class FlowingFluidMixin
{

    @Inject(method = "method_15745", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$keepFluidsOutOfClaims(class_1936 level, class_2338 pos, class_2680 state,
        class_2350 direction, class_3610 fluidState, CallbackInfo callback)
    {
        // Cancelling at HEAD works here because the target returns nothing, so no substitute value
        // is needed; an allowed call runs untouched.
        if (!FabricWorldProtection.mayFlow(level, pos, direction, fluidState))
            callback.cancel();
    }
}
