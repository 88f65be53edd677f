/*
 * Screens button clicks on a menu: when the click is button 3 and
 * FabricWorldProtection.mayTakeLecternBook refuses the player, the click reports false and the
 * original handler never runs.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricWorldProtection;

import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_3916;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3916.class)
abstract class LecternMenuMixin {
    @Inject(method = "method_7604", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$guardTheBook(class_1657 player, int buttonId,
                                              CallbackInfoReturnable<Boolean> callback) {
        // Button 3 takes the book off the lectern.
        if (buttonId == 3 && !FabricWorldProtection.mayTakeLecternBook((class_1703) (Object) this, player)) {
            // Setting a return value at HEAD also cancels the method, so other button ids and
            // permitted clicks reach the original handler unchanged.
            callback.setReturnValue(false);
        }
    }
}
