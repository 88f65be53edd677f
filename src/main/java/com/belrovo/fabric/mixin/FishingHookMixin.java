/*
 * Cancels the hook's method_6954 at its start whenever FabricWorldProtection.mayReelIn refuses the
 * pair of the hook's method_6947 result and the hooked entity; when allowed, the method runs
 * unchanged.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricWorldProtection;

import net.minecraft.class_1297;
import net.minecraft.class_1536;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps a fishing rod from reeling in an entity its owner may not pull.
 */
@Mixin(class_1536.class)
abstract class FishingHookMixin
{

    @Inject(method = "method_6954", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$keepClaimedEntitiesHooked(class_1297 hooked, CallbackInfo callback)
    {
        // The cast through Object is needed because the mixin class is not a subtype of class_1536
        // at compile time, while at runtime this is the hook itself.
        if (!FabricWorldProtection.mayReelIn(((class_1536) (Object) this).method_6947(), hooked))
            callback.cancel();
    }
}
