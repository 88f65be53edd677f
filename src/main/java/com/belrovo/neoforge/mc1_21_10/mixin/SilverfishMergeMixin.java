/*
 * Stops silverfish from starting their merge-with-stone goal when
 * FabricWorldProtection.maySilverfishBreakBlocks returns false.
 */
package com.belrovo.neoforge.mc1_21_10.mixin;

import com.belrovo.neoforge.mc1_21_10.FabricWorldProtection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net/minecraft/world/entity/monster/Silverfish$SilverfishMergeWithStoneGoal")
abstract class SilverfishMergeMixin {
    @Inject(method = "start", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$merge(CallbackInfo ci) {
        // Cancelling at the head of start skips the goal's setup entirely. The check takes no
        // arguments, so the answer is the same for every silverfish and position.
        if (!FabricWorldProtection.maySilverfishBreakBlocks()) ci.cancel();
    }
}
