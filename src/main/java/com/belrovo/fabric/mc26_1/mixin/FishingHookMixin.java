package com.belrovo.fabric.mc26_1.mixin;

import com.belrovo.fabric.mc26_1.FabricWorldProtection;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.FishingHook;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Scopes fishing-hook pull protection to this hook and its owner.
 */
@Mixin(FishingHook.class)
abstract class FishingHookMixin {

    /**
     * Cancels the pull when the owner may not reel in the hooked entity.
     */
    @Inject(method = "pullEntity", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$keepClaimedEntitiesHooked(Entity hooked, CallbackInfo callbackInfo) {
        FishingHook hook = (FishingHook) (Object) this;
        // getPlayerOwner() may be null when the hook has no player owner, and it is passed through
        // unchanged. Cancelling at HEAD skips the pull entirely, so the hooked entity stays where
        // it is.
        if (!FabricWorldProtection.mayReelIn(hook.getPlayerOwner(), hooked))
            callbackInfo.cancel();
    }
}
