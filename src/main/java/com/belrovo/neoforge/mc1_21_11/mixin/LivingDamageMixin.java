/*
 * Gives FabricWorldProtection.mayDamage a veto over server-side damage to any living entity,
 * checked before hurtServer does anything.
 */
package com.belrovo.neoforge.mc1_21_11.mixin;

import com.belrovo.neoforge.mc1_21_11.FabricWorldProtection;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
abstract class LivingDamageMixin
{
    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$damage(ServerLevel level, DamageSource source, float amount,
            CallbackInfoReturnable<Boolean> cir)
    {
        if (!FabricWorldProtection.mayDamage((LivingEntity) (Object) this, level, source)) {
            // Setting false as the return value ends hurtServer at once and tells the caller that
            // no damage was dealt.
            cir.setReturnValue(false);
        }
    }
}
