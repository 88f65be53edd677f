/*
 * Checks damage to block-attached entities at the start of hurtServer by passing the entity, level
 * and damage source to FabricWorldProtection.mayDamage. A refusal sets the return value to false,
 * which cancels the method, so the vanilla damage code never runs and the caller sees the hit as
 * not taken.
 */
package com.belrovo.neoforge.mc26_1.mixin;

import com.belrovo.neoforge.mc26_1.FabricWorldProtection;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.decoration.BlockAttachedEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Vetoes damage to block-attached decorations (item frames, paintings and
 * similar) when protection disallows it.
 */
@Mixin(BlockAttachedEntity.class)
abstract class BlockAttachedEntityMixin {

    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$protectClaimedCushions(ServerLevel level,
                                                        DamageSource source,
                                                        float amount,
                                                        CallbackInfoReturnable<Boolean> callback) {
        // The cast through Object is needed because the mixin class is not declared as a
        // BlockAttachedEntity, although at runtime this is the patched instance.
        if (!FabricWorldProtection.mayDamage((BlockAttachedEntity) (Object) this, level, source)) {
            callback.setReturnValue(false);
        }
    }
}
