package com.belrovo.neoforge.mc26_1.mixin;

import com.belrovo.neoforge.mc26_1.FabricPotionSources;

import net.minecraft.world.entity.AreaEffectCloud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Allows newly constructed potion clouds to inherit the origin of the current
 * potion impact.
 */
@Mixin(AreaEffectCloud.class)
abstract class AreaEffectCloudMixin {

    /**
     * Runs at RETURN so the cloud is fully built before it takes the origin of any impact frame
     * open at the time.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void griefPrevention$inheritDispenserOrigin(CallbackInfo callback) {
        FabricPotionSources.inheritImpactOrigin(this);
    }
}
