/*
 * Stops a fishing hook from pulling an entity toward its owner when FabricWorldProtection refuses
 * the reel-in.
 */
package com.belrovo.neoforge.mc1_21_10.mixin;

import com.belrovo.neoforge.mc1_21_10.FabricWorldProtection;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.FishingHook;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FishingHook.class)
abstract class FishingHookMixin {

    @Inject(method = "pullEntity", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$keepClaimedEntitiesHooked(Entity entity, CallbackInfo callback) {
        // getPlayerOwner is null when the hook has no player owner, and the check receives that
        // null as it is. Cancelling at the head skips the whole pull.
        if (!FabricWorldProtection.mayReelIn(((FishingHook) (Object) this).getPlayerOwner(), entity)) {
            callback.cancel();
        }
    }
}
