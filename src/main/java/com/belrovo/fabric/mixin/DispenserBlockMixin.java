/*
 * Cancels method_10012 on class_2315 before any of its body runs when
 * FabricWorldProtection.mayDispense refuses the given level, block state and position. Otherwise
 * the original method runs unchanged.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricWorldProtection;

import net.minecraft.class_2315;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2315.class)
abstract class DispenserBlockMixin {
    @Inject(method = "method_10012", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$keepDispensingInsideClaims(class_3218 level, class_2680 state,
            class_2338 pos, CallbackInfo callback) {
        if (!FabricWorldProtection.mayDispense(level, state, pos)) {
            // A HEAD cancel returns at once, so none of method_10012 runs for this call.
            callback.cancel();
        }
    }
}
