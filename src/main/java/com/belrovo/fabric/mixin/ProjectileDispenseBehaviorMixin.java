/*
 * Watches the projectile returned by the method_58648 call inside method_10135. It records that
 * projectile, together with the dispenser source's comp_1967 and comp_1968 values, through
 * FabricWorldProtection.rememberDispensedProjectile. The projectile itself is returned unchanged,
 * so dispensing is not altered here.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricWorldProtection;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.class_1676;
import net.minecraft.class_2342;
import net.minecraft.class_2965;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_2965.class)
abstract class ProjectileDispenseBehaviorMixin {

    @ModifyExpressionValue(
        method = "method_10135",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_9463;method_58648(Lnet/minecraft/class_1937;Lnet/minecraft/class_2374;Lnet/minecraft/class_1799;Lnet/minecraft/class_2350;)Lnet/minecraft/class_1676;"
        )
    )
    private class_1676 griefPrevention$rememberDispenser(
        class_1676 projectile,
        @Local(argsOnly = true) class_2342 source
    ) {
        // Runs as soon as the projectile is created and before the caller uses it, so later
        // protection checks can find the data recorded for it.
        FabricWorldProtection.rememberDispensedProjectile(
            projectile,
            source.comp_1967(),
            source.comp_1968()
        );
        return projectile;
    }
}
