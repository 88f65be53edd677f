/*
 * Wraps the whole hit handling of a thrown potion in FabricPotionSources.duringImpact with this
 * projectile passed along, so effect application and new effect clouds reached during the hit run
 * inside that impact scope.
 */
package com.belrovo.neoforge.mc1_21_11.mixin;

import com.belrovo.neoforge.mc1_21_11.FabricPotionSources;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Mixin(targets = {
        "net.minecraft.world.entity.projectile.throwableitemprojectile.AbstractThrownPotion",
        "net.minecraft.world.entity.projectile.ThrownPotion"
})
@Pseudo
abstract class AbstractThrownPotionMixin
{
    @WrapMethod(method = "onHit")
    private void griefPrevention$carryDispenserOrigin(HitResult hit, Operation<Void> original)
    {
        // original.call(hit) runs unchanged inside the scope; only the surrounding context is
        // added.
        FabricPotionSources.duringImpact(this, () -> original.call(hit));
    }
}
