/*
 * Cancels method_6269 of class_1614$class_1615 at its first instruction whenever
 * FabricWorldProtection.maySilverfishBreakBlocks returns false. When it returns true, the method
 * runs unchanged.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricWorldProtection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net/minecraft/class_1614$class_1615")
abstract class SilverfishMergeMixin
{
    @Inject(method = "method_6269", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$merge(CallbackInfo callback)
    {
        if (!FabricWorldProtection.maySilverfishBreakBlocks()) callback.cancel();
    }
}
