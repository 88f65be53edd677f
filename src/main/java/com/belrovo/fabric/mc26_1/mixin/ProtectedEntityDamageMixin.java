/*
 * Before an armor stand, item frame, end crystal or vehicle takes damage on the server,
 * FabricWorldProtection.mayDamage is asked with the entity, the level and the damage source. If it
 * refuses, hurtServer returns false at its start and none of its body runs.
 */
package com.belrovo.fabric.mc26_1.mixin;

import com.belrovo.fabric.mc26_1.FabricWorldProtection;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.vehicle.VehicleEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin({ArmorStand.class, ItemFrame.class, EndCrystal.class, VehicleEntity.class})
abstract class ProtectedEntityDamageMixin
{
    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$damage(ServerLevel level, DamageSource source, float amount, CallbackInfoReturnable<Boolean> callback)
    {
        // The double cast through Object is needed because this mixin class is not related to the
        // target types at compile time.
        if (!FabricWorldProtection.mayDamage((Entity) (Object) this, level, source)) callback.setReturnValue(false);
    }
}
