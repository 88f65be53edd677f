/*
 * Adds two checks at the start of level calls: a block-state set and a block destroy. When a check
 * refuses, the call returns false before its body runs and the level is left untouched; otherwise
 * the original proceeds.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricWorldProtection;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1937.class)
abstract class LevelMutationMixin {
    @Inject(method = "method_30092(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;II)Z",
        at = @At("HEAD"), cancellable = true)
    private void griefPrevention$scopedChange(class_2338 pos, class_2680 state, int flags, int recursion,
                                             CallbackInfoReturnable<Boolean> cir) {
        // Both checks must pass. Because || short-circuits, mayPlaceCreativeActive is skipped once
        // mayScopedChange has refused. The cast through Object lets the mixin pass itself as the
        // level it is applied to.
        if (!FabricWorldProtection.mayScopedChange((class_1937) (Object) this, pos)
            || !FabricWorldProtection.mayPlaceCreativeActive((class_1937) (Object) this, pos, state)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "method_30093(Lnet/minecraft/class_2338;ZLnet/minecraft/class_1297;I)Z",
        at = @At("HEAD"), cancellable = true)
    private void griefPrevention$mobDestroy(class_2338 pos, boolean drops, class_1297 actor, int recursion,
                                            CallbackInfoReturnable<Boolean> cir) {
        // Only the level, position and acting entity reach the check; the drops flag and recursion
        // depth play no part.
        if (!FabricWorldProtection.mayMobDestroy((class_1937) (Object) this, pos, actor)) {
            cir.setReturnValue(false);
        }
    }
}
