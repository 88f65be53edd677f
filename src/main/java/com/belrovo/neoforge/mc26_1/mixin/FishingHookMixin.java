package com.belrovo.neoforge.mc26_1.mixin;

import com.belrovo.neoforge.mc26_1.FabricWorldProtection;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.FishingHook;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Prevents a player's fishing hook from pulling in entities that the hook's
 * owner may not reel in.
 */
@Mixin(FishingHook.class)
abstract class FishingHookMixin {

    /**
     * Cancelling at HEAD skips the whole pull; the owner from getPlayerOwner may be null and is
     * passed on unchanged.
     */
    @Inject(method = "pullEntity", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$keepClaimedEntitiesHooked(Entity hooked, CallbackInfo callback) {
        if (!FabricWorldProtection.mayReelIn(((FishingHook) (Object) this).getPlayerOwner(), hooked)) {
            callback.cancel();
        }
    }
}
