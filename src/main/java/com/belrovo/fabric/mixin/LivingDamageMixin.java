/*
 * Vetoes damage to a living entity at the start of a method taking the server level, damage source
 * and amount. When FabricWorldProtection.mayDamage refuses, the method returns false and its body
 * never runs.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricWorldProtection;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
abstract class LivingDamageMixin {
    @Inject(method = "method_64397", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$damage(class_3218 level, class_1282 source, float amount,
                                        CallbackInfoReturnable<Boolean> cir) {
        // The amount is ignored; only the target, level and source decide.
        if (!FabricWorldProtection.mayDamage((class_1309) (Object) this, level, source)) {
            cir.setReturnValue(false);
        }
    }
}
