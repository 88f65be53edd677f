/*
 * Hooks three points in a server player's life. Death runs inside a FabricMutationContext that
 * carries the player as actor and has only its sixth flag set. A respawn that copies from a dead
 * player passes the new player to markFreshSpawn. Every tick first calls freshImmune.
 */
package com.belrovo.fabric.mc26_1.mixin;

import com.belrovo.fabric.mc26_1.FabricMutationContext;
import com.belrovo.fabric.mc26_1.FabricWorldProtection;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
abstract class ServerPlayerProtectionMixin
{
    @WrapMethod(method = "die")
    private void griefPrevention$death(DamageSource source, Operation<Void> original)
    {
        FabricMutationContext.during(new FabricMutationContext.Context(null, (ServerPlayer) (Object) this, false, false, false, true), () ->
        {
            original.call(source);
            return null;
        });
    }

    @Inject(method = "restoreFrom", at = @At("RETURN"))
    private void griefPrevention$respawn(ServerPlayer old, boolean alive, CallbackInfo callback)
    {
        // Only copies made with alive false call markFreshSpawn; copies made with alive true leave
        // the player unmarked.
        if (!alive) FabricWorldProtection.markFreshSpawn((ServerPlayer) (Object) this);
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void griefPrevention$immunity(CallbackInfo callback)
    {
        // Runs at the head of each tick, before the player's own tick logic.
        FabricWorldProtection.freshImmune((ServerPlayer) (Object) this);
    }
}
