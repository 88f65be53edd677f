/*
 * Wraps the potion's onHit so that FabricPotionSources.duringImpact runs around the whole original
 * handler with this projectile. Under @Pseudo, whichever listed target class exists gets wrapped,
 * and an absent one is skipped without a load failure.
 */
package com.belrovo.fabric.mc26_1.mixin;

import com.belrovo.fabric.mc26_1.FabricPotionSources;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

/** Keeps the potion's origin available while its impact is handled. */
@Pseudo
@Mixin(targets = {
        "net.minecraft.world.entity.projectile.throwableitemprojectile.AbstractThrownPotion",
        "net.minecraft.world.entity.projectile.ThrownPotion",
})
abstract class AbstractThrownPotionMixin {

    @WrapMethod(method = "onHit")
    private void griefPrevention$carryDispenserOrigin(HitResult hit, Operation<Void> original) {
        // The original onHit runs inside the callback, so any context that duringImpact sets up is
        // in place for the entire impact. The hit result is passed on unchanged.
        FabricPotionSources.duringImpact(
                this, () -> original.call(hit));
    }
}
