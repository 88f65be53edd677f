/*
 * Guards server-side damage to armor stands, item frames, end crystals and vehicles. Before
 * hurtServer runs, world protection decides whether the damage source may hurt this entity. On
 * refusal the method returns false without running its body, so no damage is applied.
 */
package com.belrovo.neoforge.mc26_1.mixin;

import com.belrovo.neoforge.mc26_1.FabricWorldProtection;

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
abstract class ProtectedEntityDamageMixin {

    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$damage(ServerLevel level, DamageSource source, float amount,
                                        CallbackInfoReturnable<Boolean> cir) {
        // The cast goes through Object because the mixin class is not declared as an Entity
        // subtype. At runtime, this is one of the four target classes.
        if (!FabricWorldProtection.mayDamage((Entity) (Object) this, level, source))
            cir.setReturnValue(false);
    }
}
