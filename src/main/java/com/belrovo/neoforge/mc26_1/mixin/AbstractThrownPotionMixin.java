/*
 * Wraps a thrown potion's onHit so that the whole impact runs inside
 * FabricPotionSources.duringImpact with the potion entity. LivingEntityPotionMixin and
 * AreaEffectCloudMixin read that state through isPotionImpact and inheritImpactOrigin. @Pseudo
 * with two class names lets the wrap apply to whichever of the names exists.
 */
package com.belrovo.neoforge.mc26_1.mixin;

import com.belrovo.neoforge.mc26_1.FabricPotionSources;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

/**
 * Frames thrown-potion impacts before their attached effects are applied.
 */
@Pseudo
@Mixin(targets = {
        "net.minecraft.world.entity.projectile.throwableitemprojectile.AbstractThrownPotion",
        "net.minecraft.world.entity.projectile.ThrownPotion"
})
abstract class AbstractThrownPotionMixin {

    @WrapMethod(method = "onHit")
    private void griefPrevention$carryDispenserOrigin(HitResult hit, Operation<Void> original) {
        FabricPotionSources.duringImpact(this, () -> original.call(hit));
    }
}
