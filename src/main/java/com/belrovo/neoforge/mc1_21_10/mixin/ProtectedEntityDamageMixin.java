/*
 * Puts armor stands, item frames, end crystals and vehicles under a FabricWorldProtection damage
 * veto by injecting at the head of each class's hurtServer, the same way LivingDamageMixin does
 * for living entities.
 */
package com.belrovo.neoforge.mc1_21_10.mixin;

import com.belrovo.neoforge.mc1_21_10.FabricWorldProtection;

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

/**
 * Each listed class is a separate target, and the single handler is applied to hurtServer with
 * this signature in every one of them.
 */
@Mixin({
        ArmorStand.class,
        ItemFrame.class,
        EndCrystal.class,
        VehicleEntity.class
})
abstract class ProtectedEntityDamageMixin {

    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$damage(
            ServerLevel level,
            DamageSource source,
            float amount,
            CallbackInfoReturnable<Boolean> callback
    ) {
        if (!FabricWorldProtection.mayDamage((Entity) (Object) this, level, source)) {
            // A false verdict makes hurtServer return false at once, so the entity is left
            // undamaged and none of the rest of the method runs.
            callback.setReturnValue(false);
        }
    }
}
