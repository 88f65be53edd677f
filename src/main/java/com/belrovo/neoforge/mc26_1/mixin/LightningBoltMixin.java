/*
 * Stops a lightning bolt's spawnFire at its start when FabricWorldProtection.mayLightningStartFire
 * refuses it for the bolt's level. When it does, the strike's fire placement is skipped.
 */
package com.belrovo.neoforge.mc26_1.mixin;

import com.belrovo.neoforge.mc26_1.FabricWorldProtection;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Prevents lightning strikes from starting fire where protection disallows it.
 */
@Mixin(LightningBolt.class)
abstract class LightningBoltMixin {

    @Inject(method = "spawnFire", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$noLightningFireInClaims(int extraFires, CallbackInfo callback) {
        Entity bolt = (Entity) (Object) this;
        // The level is read from the Entity field through EntityAccessor, so this mixin and the
        // field access are applied to the same bolt instance.
        if (!FabricWorldProtection.mayLightningStartFire(
                ((EntityAccessor) bolt).griefPrevention$getLevel(), bolt)) {
            callback.cancel();
        }
    }
}
