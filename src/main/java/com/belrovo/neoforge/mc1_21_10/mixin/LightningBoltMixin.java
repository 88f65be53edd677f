/*
 * Keeps a lightning bolt from spawning fire when FabricWorldProtection refuses it for the bolt's
 * level.
 */
package com.belrovo.neoforge.mc1_21_10.mixin;

import com.belrovo.neoforge.mc1_21_10.FabricWorldProtection;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LightningBolt.class)
abstract class LightningBoltMixin {

    @Inject(method = "spawnFire", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$noLightningFireInClaims(int steps, CallbackInfo callback) {
        Entity bolt = (Entity) (Object) this;
        // The level is read through EntityAccessor. Cancelling at the head skips all fire spawning
        // for this strike, whatever the steps count is.
        if (!FabricWorldProtection.mayLightningStartFire(((EntityAccessor) bolt).griefPrevention$getLevel(), bolt)) {
            callback.cancel();
        }
    }
}
