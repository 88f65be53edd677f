/*
 * Before the silverfish merge-with-stone goal starts, asks
 * FabricWorldProtection.maySilverfishBreakBlocks. When that returns false, start is cancelled and
 * its body never runs. @Pseudo lets the mixin target a class given only by name.
 */
package com.belrovo.fabric.mc26_1.mixin;

import com.belrovo.fabric.mc26_1.FabricWorldProtection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.minecraft.world.entity.monster.Silverfish$SilverfishMergeWithStoneGoal")
abstract class SilverfishMergeMixin
{
    @Inject(method = "start", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$merge(CallbackInfo callback)
    {
        if (!FabricWorldProtection.maySilverfishBreakBlocks()) callback.cancel();
    }
}
