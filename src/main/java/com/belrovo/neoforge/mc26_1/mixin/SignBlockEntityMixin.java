/*
 * Blocks sign text updates from players whom protection forbids to edit at the sign's position.
 * The check applies only when this player is the recorded editor and the sign is not waxed. In
 * that case, the edit permission is cleared and the update is cancelled before any text changes.
 */
package com.belrovo.neoforge.mc26_1.mixin;

import com.belrovo.neoforge.mc26_1.FabricWorldProtection;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.SignBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SignBlockEntity.class)
abstract class SignBlockEntityMixin {

    @Inject(method = "updateSignText", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$checkSignEditor(CallbackInfo ci, @Local(argsOnly = true) Player player) {
        SignBlockEntity sign = (SignBlockEntity) (Object) this;
        if (player.getUUID().equals(sign.getPlayerWhoMayEdit()) && !sign.isWaxed()
                && !FabricWorldProtection.mayEditSign(player, sign.getLevel(), sign.getBlockPos())) {
            // Clearing the allowed editor means later updates from this player no longer match the
            // recorded editor.
            sign.setAllowedPlayerEditor(null);
            ci.cancel();
        }
    }
}
