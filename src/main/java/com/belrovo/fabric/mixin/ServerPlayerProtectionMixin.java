/*
 * Ties three points in a class_3222 player's handling to protection state. method_6078 runs inside
 * a FabricMutationContext that names the player and has only its last flag set. When method_14203
 * returns with alive false, markFreshSpawn marks the player. Every call to method_5773 first calls
 * freshImmune.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricMutationContext;
import com.belrovo.fabric.FabricWorldProtection;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.class_1282;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3222.class)
abstract class ServerPlayerProtectionMixin {
    /**
     * Everything method_6078 does, including code it triggers, sees this player through
     * FabricMutationContext.current().
     */
    @WrapMethod(method = "method_6078")
    private void griefPrevention$death(class_1282 source, Operation<Void> original) {
        FabricMutationContext.during(
            new FabricMutationContext.Context(null, (class_3222) (Object) this, false, false, false, true),
            () -> {
                original.call(source);
                return null;
            }
        );
    }

    @Inject(method = "method_14203", at = @At("RETURN"))
    private void griefPrevention$respawn(class_3222 old, boolean alive, CallbackInfo ci) {
        // Only when alive is false is the player marked, and the mark is applied after
        // method_14203 has finished.
        if (!alive) {
            FabricWorldProtection.markFreshSpawn((class_3222) (Object) this);
        }
    }

    /**
     * freshImmune runs before the rest of method_5773 on each call.
     */
    @Inject(method = "method_5773", at = @At("HEAD"))
    private void griefPrevention$immunity(CallbackInfo ci) {
        FabricWorldProtection.freshImmune((class_3222) (Object) this);
    }
}
