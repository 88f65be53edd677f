package com.belrovo.fabric.mc26_1.mixin;

import com.belrovo.fabric.mc26_1.FabricPotionSources;

import net.minecraft.world.entity.AreaEffectCloud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Attaches the dispenser origin to a lingering cloud created during impact.
 */
@Mixin(AreaEffectCloud.class)
abstract class AreaEffectCloudMixin {

    /**
     * Copies the current impact origin onto the cloud once it is constructed.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void griefPrevention$inheritDispenserOrigin(CallbackInfo callbackInfo) {
        // This runs at RETURN, so the origin is attached to a fully built cloud. It only has an
        // origin to copy when the cloud is built inside a thrown-potion impact.
        FabricPotionSources.inheritImpactOrigin(this);
    }
}
