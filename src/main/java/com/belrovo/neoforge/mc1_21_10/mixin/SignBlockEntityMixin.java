/*
 * Lets world protection veto sign text edits. The Player argument of updateSignText is captured
 * with @Local. Only an edit by the sign's current allowed editor on an unwaxed sign is checked
 * against FabricWorldProtection.mayEditSign.
 */
package com.belrovo.neoforge.mc1_21_10.mixin;

import com.belrovo.neoforge.mc1_21_10.FabricWorldProtection;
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
            // On refusal the sign no longer names this player as its editor, and the update is
            // cancelled before any text changes.
            sign.setAllowedPlayerEditor(null);
            ci.cancel();
        }
    }
}
