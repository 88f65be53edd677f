/*
 * Vetoes adding an entity to a class_3218 level. At the start of method_8649,
 * FabricWorldProtection.maySpawn is asked about the entity, and a denial returns false before the
 * original body runs.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricWorldProtection;

import net.minecraft.class_1297;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3218.class)
abstract class ServerEntitySpawnMixin {
    @Inject(method = "method_8649", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$spawn(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        // this is the level itself, cast through Object so it can be passed as class_3218.
        if (!FabricWorldProtection.maySpawn((class_3218) (Object) this, entity)) {
            cir.setReturnValue(false);
        }
    }
}
