/*
 * Runs at the start of method_7488 on class_1684 and asks FabricWorldProtection.mayPearlLand with
 * the pearl and its class_239 hit result.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricWorldProtection;

import net.minecraft.class_1676;
import net.minecraft.class_1684;
import net.minecraft.class_239;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1684.class)
abstract class ThrownEnderpearlMixin
{
    @Inject(method = "method_7488", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$keepPearlsOutOfClaims(class_239 hitResult, @SuppressWarnings("unused") CallbackInfo callback)
    {
        class_1676 pearl = (class_1676) (Object) this;
        if (FabricWorldProtection.mayPearlLand(pearl, hitResult)) return;

        // When the pearl is refused, method_31472 is called on it, and cancelling the injection
        // keeps the original hit handling from running.
        pearl.method_31472();
        callback.cancel();
    }
}
