/*
 * Lets FabricWorldProtection veto server-side damage to block-attached entities before any of
 * hurtServer runs.
 */
package com.belrovo.neoforge.mc1_21_10.mixin;

import com.belrovo.neoforge.mc1_21_10.FabricWorldProtection;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.decoration.BlockAttachedEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockAttachedEntity.class)
abstract class BlockAttachedEntityMixin {

    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$protectClaimedCushions(ServerLevel level, DamageSource source, float amount, CallbackInfoReturnable<Boolean> callback) {
        // A false verdict makes hurtServer return false at its head, so the entity takes no damage
        // and the method body is skipped. A true verdict leaves the call as it was.
        if (!FabricWorldProtection.mayDamage((BlockAttachedEntity) (Object) this, level, source)) {
            callback.setReturnValue(false);
        }
    }
}
