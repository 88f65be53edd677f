/*
 * Hooks three points of a server player's life. Death runs inside a FabricMutationContext that
 * names the player. A copy made by restoreFrom with its flag false marks the new player as freshly
 * spawned. Every tick starts by calling freshImmune, so FabricWorldProtection can act on that
 * mark.
 */
package com.belrovo.neoforge.mc1_21_10.mixin;

import com.belrovo.neoforge.mc1_21_10.FabricMutationContext;
import com.belrovo.neoforge.mc1_21_10.FabricWorldProtection;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
abstract class ServerPlayerProtectionMixin {

    @WrapMethod(method = "die")
    private void griefPrevention$death(DamageSource source, Operation<Void> original) {
        // The player goes in the second slot and only the sixth flag is set. Everything done while
        // dying, such as dropping items, therefore happens under this player's context.
        FabricMutationContext.during(new FabricMutationContext.Context(
                null,
                (ServerPlayer) (Object) this,
                false,
                false,
                false,
                true), () -> {
                    original.call(source);
                    return null;
                });
    }

    @Inject(method = "restoreFrom", at = @At("RETURN"))
    private void griefPrevention$respawn(ServerPlayer old, boolean alive, CallbackInfo ci) {
        // When the flag is true the copy is not marked, so only restores with a false flag start
        // the fresh-spawn state.
        if (!alive)
            FabricWorldProtection.markFreshSpawn((ServerPlayer) (Object) this);
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void griefPrevention$immunity(CallbackInfo ci) {
        FabricWorldProtection.freshImmune((ServerPlayer) (Object) this);
    }
}
