/*
 * Makes damage checks on class_1542 depend only on whether ItemEntityAccessor reports a non-null
 * target.
 */
package com.belrovo.fabric.mixin;

import net.minecraft.class_1282;
import net.minecraft.class_1542;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Item entities that have a target cannot be damaged.
 */
@Mixin(class_1542.class)
abstract class ProtectedItemDamageMixin {

    /**
     * Cancels at HEAD with false, so none of the original method runs for such an item. Items with
     * a null target take the normal path.
     */
    @Inject(method = "method_64397", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$protectDrops(
        class_3218 level,
        class_1282 source,
        float damage,
        CallbackInfoReturnable<Boolean> cir
    ) {
        // Only the presence of a target matters. It is not compared with the damage source or the
        // level.
        if (((ItemEntityAccessor) this).griefPrevention$getTarget() != null) {
            cir.setReturnValue(false);
        }
    }
}
