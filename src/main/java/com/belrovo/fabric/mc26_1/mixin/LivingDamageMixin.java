package com.belrovo.fabric.mc26_1.mixin;

import com.belrovo.fabric.mc26_1.FabricWorldProtection;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applies claim protection to damage taken by living entities.
 */
@Mixin(LivingEntity.class)
abstract class LivingDamageMixin {

    /**
     * Cancels damage to this entity that claim protection does not allow.
     */
    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$damage(
        ServerLevel level,
        DamageSource source,
        float amount,
        CallbackInfoReturnable<Boolean> returnable
    ) {
        // Runs at HEAD for every living entity. A denied hit returns false and skips vanilla
        // damage handling entirely.
        if (!FabricWorldProtection.mayDamage((LivingEntity) (Object) this, level, source))
            returnable.setReturnValue(false);
    }
}
