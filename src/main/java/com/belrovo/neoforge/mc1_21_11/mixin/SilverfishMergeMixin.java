/*
 * Stops silverfish from starting to merge into stone when FabricWorldProtection forbids silverfish
 * block changes.
 */
package com.belrovo.neoforge.mc1_21_11.mixin;

import com.belrovo.neoforge.mc1_21_11.FabricWorldProtection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.minecraft.world.entity.monster.Silverfish$SilverfishMergeWithStoneGoal")
abstract class SilverfishMergeMixin {
    @Inject(method = "start", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$merge(CallbackInfo ci) {
        // Cancelling at HEAD skips the whole start body. The check takes no arguments, so it
        // applies to every silverfish alike.
        if (!FabricWorldProtection.maySilverfishBreakBlocks()) {
            ci.cancel();
        }
    }
}
