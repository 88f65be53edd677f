/*
 * Gives world protection a veto over every entity added to a server level by asking
 * FabricWorldProtection.maySpawn about the level and entity before addFreshEntity runs.
 */
package com.belrovo.neoforge.mc1_21_10.mixin;

import com.belrovo.neoforge.mc1_21_10.FabricWorldProtection;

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
        // On refusal the injection returns false, which signals that the entity was not added, and
        // the vanilla body is skipped.
        if (!FabricWorldProtection.maySpawn((ServerLevel) (Object) this, entity))
            cir.setReturnValue(false);
    }
}
