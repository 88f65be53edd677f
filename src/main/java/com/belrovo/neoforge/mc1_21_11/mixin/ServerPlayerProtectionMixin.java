/*
 * Hooks three points in a server player's life. Death runs inside a FabricMutationContext naming
 * the player, and a respawn after death marks the new player object as freshly spawned. Each tick
 * then asks FabricWorldProtection to apply fresh-spawn immunity, and the tick hook runs on that
 * same new object.
 */
package com.belrovo.neoforge.mc1_21_11.mixin;

import com.belrovo.neoforge.mc1_21_11.FabricMutationContext;
import com.belrovo.neoforge.mc1_21_11.FabricWorldProtection;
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
        // The context carries the dying player and sets only the last flag, so everything done by
        // vanilla death handling runs under it.
        FabricMutationContext.during(
                new FabricMutationContext.Context(null, (ServerPlayer) (Object) this, false, false, false, true),
                () -> {
                    original.call(source);
                    return null;
                });
    }

    @Inject(method = "restoreFrom", at = @At("RETURN"))
    private void griefPrevention$respawn(ServerPlayer old, boolean alive, CallbackInfo ci) {
        // restoreFrom also runs when a player comes back alive, as when returning from the End.
        // Only the not-alive case, a real respawn, is marked.
        if (!alive) {
            FabricWorldProtection.markFreshSpawn((ServerPlayer) (Object) this);
        }
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void griefPrevention$immunity(CallbackInfo ci) {
        // Runs at HEAD of every tick, before the player's own tick logic.
        FabricWorldProtection.freshImmune((ServerPlayer) (Object) this);
    }
}
