/*
 * Stops method_16540 of class_3767 before it calls method_16532 when
 * FabricWorldProtection.mayTriggerRaid rejects the player at the computed center. The whole method
 * then returns null.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricWorldProtection;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_3765;
import net.minecraft.class_3767;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Deny raid creation when the player may not trigger a raid at its center.
 */
@Mixin(class_3767.class)
abstract class RaidsMixin {

    /**
     * Injected just before the method_16532 call, so the check runs before that call is made.
     * cancellable = true is needed for setReturnValue. ordinal = 1 selects the second class_2338
     * local rather than the requestedPosition parameter.
     */
    @Inject(
        method = "method_16540",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_3767;method_16532(Lnet/minecraft/class_3218;Lnet/minecraft/class_2338;)Lnet/minecraft/class_3765;"
        ),
        cancellable = true
    )
    private void griefPrevention$requireBuildTrustForRaid(
        class_3222 player,
        class_2338 requestedPosition,
        CallbackInfoReturnable<class_3765> callback,
        @Local(ordinal = 1) class_2338 raidCenter
    ) {
        // Returning null means the caller gets no raid object for this request.
        if (!FabricWorldProtection.mayTriggerRaid(player, raidCenter)) {
            callback.setReturnValue(null);
        }
    }
}
