/*
 * Stops silverfish from merging into blocks when protection forbids silverfish block breaking. The
 * goal's start is cancelled at its head, so the merge never begins. The check takes no arguments,
 * so the answer is the same for every silverfish and every position.
 */
package com.belrovo.neoforge.mc26_1.mixin;

import com.belrovo.neoforge.mc26_1.FabricWorldProtection;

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
        if (!FabricWorldProtection.maySilverfishBreakBlocks()) ci.cancel();
    }
}
