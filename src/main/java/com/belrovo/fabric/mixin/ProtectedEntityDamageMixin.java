/*
 * Applies one damage gate to four entity classes at once. At the start of each one's method_64397,
 * FabricWorldProtection.mayDamage decides whether the hit proceeds. A denial makes the method
 * return false at once and skips all of its own logic.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricWorldProtection;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1511;
import net.minecraft.class_1531;
import net.minecraft.class_1533;
import net.minecraft.class_3218;
import net.minecraft.class_8836;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin({class_1531.class, class_1533.class, class_1511.class, class_8836.class})
abstract class ProtectedEntityDamageMixin {

    @Inject(method = "method_64397", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$damage(
        class_3218 level,
        class_1282 source,
        float amount,
        CallbackInfoReturnable<Boolean> cir
    ) {
        // this is cast through Object to class_1297 because the mixin class is not related to the
        // targets at compile time.
        if (!FabricWorldProtection.mayDamage((class_1297) (Object) this, level, source)) {
            cir.setReturnValue(false);
        }
    }
}
