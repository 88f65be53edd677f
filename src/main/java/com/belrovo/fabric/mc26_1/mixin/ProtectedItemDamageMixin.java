/*
 * Makes an item entity ignore all server-side damage while ItemEntityAccessor reports a non-null
 * target for it. In that case hurtServer returns false before any of its body runs. Items whose
 * target is null take damage as usual.
 */
package com.belrovo.fabric.mc26_1.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemEntity.class)
abstract class ProtectedItemDamageMixin
{
    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$protectDrops(ServerLevel level, DamageSource source, float damage, CallbackInfoReturnable<Boolean> callback)
    {
        if (((ItemEntityAccessor) this).griefPrevention$getTarget() != null) callback.setReturnValue(false);
    }
}
