package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricPotionSources;

import net.minecraft.class_1295;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Gives a lingering cloud made during a thrown potion's impact the dispenser origin of that potion. */
@Mixin(class_1295.class)
abstract class AreaEffectCloudMixin {
    /**
     * At RETURN the cloud is fully built; it has an origin to take only when built inside an impact.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void griefPrevention$inheritDispenserOrigin(CallbackInfo callback) {
        FabricPotionSources.inheritImpactOrigin(this);
    }
}
