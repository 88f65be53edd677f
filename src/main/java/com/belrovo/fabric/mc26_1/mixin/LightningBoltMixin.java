package com.belrovo.fabric.mc26_1.mixin;

import com.belrovo.fabric.mc26_1.FabricWorldProtection;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Prevents a lightning bolt from creating new fires in a denying claim.
 */
@Mixin(LightningBolt.class)
abstract class LightningBoltMixin {

    /**
     * Suppresses lightning-originated fire where claim protection denies it.
     */
    @Inject(
        method = "spawnFire",
        at = @At("HEAD"),
        cancellable = true
    )
    private void griefPrevention$noLightningFireInClaims(int extraFires, CallbackInfo callbackInfo) {
        // The level is read through EntityAccessor from the bolt's own field.
        Entity bolt = (Entity) (Object) this;
        Level level = ((EntityAccessor) bolt).griefPrevention$getLevel();
        // Cancelling at HEAD skips all fire from this call, including the extraFires count. Fires
        // already placed are left as they are.
        if (!FabricWorldProtection.mayLightningStartFire(level, bolt)) callbackInfo.cancel();
    }
}
