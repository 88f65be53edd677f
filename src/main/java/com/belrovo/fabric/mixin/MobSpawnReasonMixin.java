/*
 * Records the reason passed to a mob method that receives a level, difficulty, a class_3730 reason
 * and class_1315 data, storing it against the mob through
 * FabricWorldProtection.rememberSpawnReason.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricWorldProtection;

import net.minecraft.class_1266;
import net.minecraft.class_1308;
import net.minecraft.class_1315;
import net.minecraft.class_3730;
import net.minecraft.class_5425;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1308.class)
abstract class MobSpawnReasonMixin {
    /**
     * Not cancellable: the injection only observes, so the original always runs and returns its
     * own value.
     */
    @Inject(method = "method_5943", at = @At("HEAD"))
    private void griefPrevention$reason(class_5425 level, class_1266 difficulty, class_3730 reason,
                                        class_1315 data, CallbackInfoReturnable<class_1315> cir) {
        // name() gives the enum constant's declared name.
        FabricWorldProtection.rememberSpawnReason((class_1308) (Object) this, reason.name());
    }
}
