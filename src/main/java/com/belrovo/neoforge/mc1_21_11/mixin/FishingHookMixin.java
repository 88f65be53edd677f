/*
 * Stops a fishing hook from pulling an entity when FabricWorldProtection.mayReelIn refuses the
 * pair of the hook's owning player and the hooked entity.
 */
package com.belrovo.neoforge.mc1_21_11.mixin;

import com.belrovo.neoforge.mc1_21_11.FabricWorldProtection;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.FishingHook;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FishingHook.class)
abstract class FishingHookMixin
{
    @Inject(method = "pullEntity", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$keepClaimedEntitiesHooked(Entity hooked, CallbackInfo callback)
    {
        // The owner is looked up on each call, and cancelling at HEAD skips the whole pull, so the
        // hooked entity stays where it is.
        if (!FabricWorldProtection.mayReelIn(((FishingHook) (Object) this).getPlayerOwner(), hooked)) {
            callback.cancel();
        }
    }
}
