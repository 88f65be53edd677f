/*
 * Wraps method_7488 on the listed targets so FabricPotionSources.duringImpact runs around it with
 * this projectile. The original call happens inside that callback with the same argument.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricPotionSources;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.class_239;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = {
        "net/minecraft/class_1686",
        "net/minecraft/world/entity/projectile/ThrownPotion"})
abstract class AbstractThrownPotionMixin {
    @WrapMethod(method = "method_7488")
    private void griefPrevention$carryDispenserOrigin(class_239 hit, Operation<Void> original) {
        FabricPotionSources.duringImpact(this, () -> original.call(hit));
    }
}
