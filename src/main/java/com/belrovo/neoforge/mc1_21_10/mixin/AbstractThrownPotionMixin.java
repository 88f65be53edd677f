/*
 * Wraps a thrown potion's onHit so the whole impact runs inside FabricPotionSources.duringImpact
 * with the potion entity passed in. @Pseudo lets either listed target class be absent.
 */
package com.belrovo.neoforge.mc1_21_10.mixin;

import com.belrovo.neoforge.mc1_21_10.FabricPotionSources;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = {"net/minecraft/world/entity/projectile/AbstractThrownPotion", "net/minecraft/world/entity/projectile/ThrownPotion"})
abstract class AbstractThrownPotionMixin {

    @WrapMethod(method = "onHit")
    private void griefPrevention$carryDispenserOrigin(HitResult hitResult, Operation<Void> original) {
        // The original onHit runs inside the lambda. LivingEntityPotionMixin checks
        // isPotionImpact() during that call to spot effects added by the impact.
        FabricPotionSources.duringImpact(this, () -> original.call(hitResult));
    }
}
