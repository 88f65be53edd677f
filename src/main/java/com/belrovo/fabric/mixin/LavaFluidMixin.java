/*
 * Runs at the start of a lava fluid method that takes the server level, a position, a fluid state
 * and a random source, and cancels the whole call whenever FabricWorldProtection.mayLavaIgnite
 * returns false for that level.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricWorldProtection;

import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3610;
import net.minecraft.class_3616;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3616.class)
abstract class LavaFluidMixin {
    @Inject(method = "method_15792", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$keepLavaFromIgniting(class_3218 level, class_2338 pos, class_3610 state,
                                                      class_5819 random, CallbackInfo callback) {
        if (!FabricWorldProtection.mayLavaIgnite(level)) {
            // Cancelling at HEAD skips the entire original body, so nothing it would do at this
            // position happens on this call.
            callback.cancel();
        }
    }
}
