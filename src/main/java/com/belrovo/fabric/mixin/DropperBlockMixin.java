/*
 * Applies the same dispense veto to class_2325: its own method_10012 is cancelled at the start
 * whenever FabricWorldProtection.mayDispense refuses the level, state and position.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricWorldProtection;

import net.minecraft.class_2325;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2325.class)
abstract class DropperBlockMixin {
    @Inject(method = "method_10012", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$keepDispensingInsideClaims(class_3218 level, class_2680 state,
            class_2338 pos, CallbackInfo callback) {
        if (!FabricWorldProtection.mayDispense(level, state, pos)) {
            // Cancelling here skips the entire method body for this attempt, and the method
            // returns normally.
            callback.cancel();
        }
    }
}
