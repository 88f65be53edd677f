/*
 * Hooks the end of every area effect cloud constructor and hands the new cloud to
 * FabricPotionSources.inheritImpactOrigin, so a cloud made during a potion impact can be tied to
 * that impact's source.
 */
package com.belrovo.neoforge.mc1_21_11.mixin;

import com.belrovo.neoforge.mc1_21_11.FabricPotionSources;

import net.minecraft.world.entity.AreaEffectCloud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AreaEffectCloud.class)
abstract class AreaEffectCloudMixin
{
    /**
     * Injecting at RETURN means the cloud is fully built before it is passed on.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void griefPrevention$inheritDispenserOrigin(CallbackInfo callback)
    {
        FabricPotionSources.inheritImpactOrigin(this);
    }
}
