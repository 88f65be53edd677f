/*
 * Applies the FabricWorldProtection.mayDamage veto to armor stands, item frames, end crystals and
 * vehicles by hooking the start of hurtServer in each of the four target classes.
 */
package com.belrovo.neoforge.mc1_21_11.mixin;

import com.belrovo.neoforge.mc1_21_11.FabricWorldProtection;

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
    private void griefPrevention$damage(ServerLevel level, DamageSource source,
            float amount, CallbackInfoReturnable<Boolean> cir)
    {
        if (!FabricWorldProtection.mayDamage((Entity) (Object) this, level, source)) {
            // Setting false as the result skips the original damage code, so the entity is left
            // untouched by this hit and the caller sees that no damage was dealt.
            cir.setReturnValue(false);
        }
    }
}
