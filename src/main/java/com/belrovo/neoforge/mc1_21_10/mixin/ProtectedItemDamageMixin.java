/*
 * Makes item entities that have a target set immune to server-side damage.
 */
package com.belrovo.neoforge.mc1_21_10.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemEntity.class)
abstract class ProtectedItemDamageMixin {
    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$protectDrops(
            ServerLevel level, DamageSource source, float damage, CallbackInfoReturnable<Boolean> cir) {
        // The accessor cast reads the entity's target. Setting a return value on this cancellable
        // head injection skips the vanilla damage logic and returns false, meaning no damage was
        // taken.
        if (((ItemEntityAccessor) this).griefPrevention$getTarget() != null) cir.setReturnValue(false);
    }
}
