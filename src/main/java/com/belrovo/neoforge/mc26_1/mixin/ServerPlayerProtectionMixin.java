/*
 * Tracks a player through death and respawn. Death runs inside a mutation context that names the
 * player and sets the last flag, so changes made while dying can be tied to them. A copy rebuilt
 * from a dead player is marked as freshly spawned, and every tick asks protection to apply
 * fresh-spawn immunity.
 */
package com.belrovo.neoforge.mc26_1.mixin;

import com.belrovo.neoforge.mc26_1.FabricMutationContext;
import com.belrovo.neoforge.mc26_1.FabricWorldProtection;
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
        FabricMutationContext.during(
                new FabricMutationContext.Context(null, (ServerPlayer) (Object) this, false, false, false, true),
                () -> {
                    original.call(source);
                    return null;
                });
    }

    @Inject(method = "restoreFrom", at = @At("RETURN"))
    private void griefPrevention$respawn(ServerPlayer old, boolean alive, CallbackInfo ci) {
        // Only copies built with alive false are marked. Copies made while the player is alive
        // keep their previous state.
        if (!alive) FabricWorldProtection.markFreshSpawn((ServerPlayer) (Object) this);
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void griefPrevention$immunity(CallbackInfo ci) {
        // Injected at HEAD, so this runs before any of the player's own tick logic on every server
        // tick.
        FabricWorldProtection.freshImmune((ServerPlayer) (Object) this);
    }
}
