/*
 * Asks FabricWorldProtection.maySpawn before a server level adds any new entity. If it refuses,
 * addFreshEntity returns false at its start, so the entity is never added.
 */
package com.belrovo.fabric.mc26_1.mixin;

import com.belrovo.fabric.mc26_1.FabricWorldProtection;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerLevel.class)
abstract class ServerEntitySpawnMixin
{
    @Inject(method = "addFreshEntity", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$spawn(Entity entity, CallbackInfoReturnable<Boolean> callback)
    {
        if (!FabricWorldProtection.maySpawn((ServerLevel) (Object) this, entity)) callback.setReturnValue(false);
    }
}
