/*
 * Makes item entities that have a target set ignore damage. At the start of hurtServer the method
 * returns false whenever the accessor reports a non-null target.
 */
package com.belrovo.neoforge.mc26_1.mixin;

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
    private void griefPrevention$protectDrops(ServerLevel level, DamageSource source, float damage,
                                              CallbackInfoReturnable<Boolean> cir) {
        // The damage source and amount are never consulted, so every kind of damage is refused
        // while a target is set.
        if (((ItemEntityAccessor) this).griefPrevention$getTarget() != null) cir.setReturnValue(false);
    }
}
