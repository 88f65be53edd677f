/*
 * Gives FabricWorldProtection a veto over server-side damage to every living entity, checked
 * before hurtServer does anything.
 */
package com.belrovo.neoforge.mc1_21_10.mixin;

import com.belrovo.neoforge.mc1_21_10.FabricWorldProtection;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
abstract class LivingDamageMixin {

    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$damage(
            ServerLevel level,
            DamageSource source,
            float amount,
            CallbackInfoReturnable<Boolean> callback
    ) {
        if (!FabricWorldProtection.mayDamage((LivingEntity) (Object) this, level, source)) {
            // Returning false reports that no damage was dealt, and it skips the whole of
            // hurtServer, so none of its later steps run for this hit.
            callback.setReturnValue(false);
        }
    }
}
