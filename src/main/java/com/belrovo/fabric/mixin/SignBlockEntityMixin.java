/*
 * Runs at the start of method_49836 on class_2625 and cancels that method when
 * FabricWorldProtection.mayEditSign refuses the player. A refused editor never reaches the
 * original body.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricWorldProtection;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.class_1657;
import net.minecraft.class_2625;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2625.class)
abstract class SignBlockEntityMixin
{
    @Inject(method = "method_49836", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$checkSignEditor(@SuppressWarnings("unused") CallbackInfo ci, @Local(argsOnly = true) class_1657 player)
    {
        class_2625 sign = (class_2625) (Object) this;

        // The permission check runs only when the player's method_5667 matches the sign's
        // method_11305 and method_49855 is false. On refusal, method_11306 receives null before
        // the call is cancelled.
        if (!player.method_5667().equals(sign.method_11305()) ||
            sign.method_49855() ||
            FabricWorldProtection.mayEditSign(player, sign.method_10997(), sign.method_11016())) return;

        sign.method_11306(null);
        ci.cancel();
    }
}
