/*
 * At the start of method_64397, asks FabricWorldProtection.mayDamage about this class_9691 entity,
 * its level and the damage source. On refusal the method returns false without running its body.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricWorldProtection;

import net.minecraft.class_1282;
import net.minecraft.class_3218;
import net.minecraft.class_9691;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_9691.class)
abstract class BlockAttachedEntityMixin {
    @Inject(method = "method_64397", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$protectClaimedCushions(class_3218 level, class_1282 damageSource,
            float amount, CallbackInfoReturnable<Boolean> cir) {
        if (!FabricWorldProtection.mayDamage((class_9691) (Object) this, level, damageSource)) {
            // Setting a return value in a cancellable HEAD injection also cancels, so the rest of
            // method_64397 is skipped.
            cir.setReturnValue(false);
        }
    }
}
