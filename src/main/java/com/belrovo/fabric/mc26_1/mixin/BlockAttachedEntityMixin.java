/*
 * Vetoes damage to block-attached entities at the head of hurtServer by asking
 * FabricWorldProtection.mayDamage about the entity, the level and the damage source.
 */
package com.belrovo.fabric.mc26_1.mixin;

import com.belrovo.fabric.mc26_1.FabricWorldProtection;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.decoration.BlockAttachedEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Protects painting-like block-attached entities directly in their Minecraft methods.
 */
@Mixin(BlockAttachedEntity.class)
abstract class BlockAttachedEntityMixin {

    /**
     * Rejects damage to attached entities that claim protection does not allow.
     */
    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$protectClaimedCushions(
        ServerLevel level,
        DamageSource source,
        float amount,
        CallbackInfoReturnable<Boolean> callbackInfo
    ) {
        // The cast through Object turns the mixin's this into the target entity;
        // setReturnValue(false) on the cancellable callback ends hurtServer before any of its own
        // damage logic runs.
        if (!FabricWorldProtection.mayDamage((BlockAttachedEntity) (Object) this, level, source))
            callbackInfo.setReturnValue(false);
    }
}
