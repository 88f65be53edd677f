/*
 * Gives FabricWorldProtection a veto over every entity added to a server level through
 * addFreshEntity.
 */
package com.belrovo.neoforge.mc1_21_11.mixin;

import com.belrovo.neoforge.mc1_21_11.FabricWorldProtection;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerLevel.class)
abstract class ServerEntitySpawnMixin {
    @Inject(method = "addFreshEntity", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$spawn(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        // When maySpawn refuses, the method returns false at HEAD, so the entity is never added
        // and the caller sees the same result as a failed spawn.
        if (!FabricWorldProtection.maySpawn((ServerLevel) (Object) this, entity)) {
            cir.setReturnValue(false);
        }
    }
}
