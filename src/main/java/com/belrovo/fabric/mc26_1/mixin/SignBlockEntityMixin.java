/*
 * Before updateSignText runs, checks claim permission for a player who holds the edit right on an
 * unwaxed sign. If the check refuses, the player loses that right and the text update is dropped.
 */
package com.belrovo.fabric.mc26_1.mixin;

import com.belrovo.fabric.mc26_1.FabricWorldProtection;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.SignBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Checks claim permission before a player may edit a sign. */
@Mixin(SignBlockEntity.class)
abstract class SignBlockEntityMixin {

    @Inject(method = "updateSignText", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$checkSignEditor(CallbackInfo callback,
            @Local(argsOnly = true) Player player) {
        SignBlockEntity sign = (SignBlockEntity) (Object) this;
        // Only the recorded allowed editor of an unwaxed sign is checked. Any other player, and
        // any waxed sign, falls through to the normal method.
        if (player.getUUID().equals(sign.getPlayerWhoMayEdit()) && !sign.isWaxed()
                && !FabricWorldProtection.mayEditSign(
                player, sign.getLevel(), sign.getBlockPos())) {
            // The allowed editor is cleared before cancelling, so after a refusal no player is
            // left holding the sign's edit right.
            sign.setAllowedPlayerEditor(null);
            callback.cancel();
        }
    }
}
