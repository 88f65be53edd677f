/*
 * Gates every entity added to a server level. Before addFreshEntity runs, world protection is
 * asked whether this entity may spawn in this level. A refusal makes the method return false, so
 * the entity is never added.
 */
package com.belrovo.neoforge.mc26_1.mixin;

import com.belrovo.neoforge.mc26_1.FabricWorldProtection;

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
        if (!FabricWorldProtection.maySpawn((ServerLevel) (Object) this, entity)) cir.setReturnValue(false);
    }
}
