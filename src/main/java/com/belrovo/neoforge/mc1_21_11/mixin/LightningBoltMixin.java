/*
 * Lets FabricWorldProtection.mayLightningStartFire veto the fire a lightning bolt would place,
 * checked at the start of spawnFire.
 */
package com.belrovo.neoforge.mc1_21_11.mixin;

import com.belrovo.neoforge.mc1_21_11.FabricWorldProtection;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LightningBolt.class)
abstract class LightningBoltMixin
{
    @Inject(method = "spawnFire", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$noLightningFireInClaims(int extraFires, CallbackInfo callback)
    {
        Entity bolt = (Entity) (Object) this;
        // The level is read through EntityAccessor, and cancelling at HEAD stops all fire from
        // this call, including the extra fires counted by extraFires.
        if (!FabricWorldProtection.mayLightningStartFire(((EntityAccessor) bolt).griefPrevention$getLevel(), bolt)) {
            callback.cancel();
        }
    }
}
