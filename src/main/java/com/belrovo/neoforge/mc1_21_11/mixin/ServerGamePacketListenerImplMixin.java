/*
 * Hooks the movement handler and the teleport of ServerGamePacketListenerImpl for its player.
 * Movement packets are checked by FabricBlockPlaceClimbProtection before handling, and reported to
 * it afterwards; a true result from the check cancels the handler at its head. A teleport clears
 * that tracking at its start.
 */
package com.belrovo.neoforge.mc1_21_11.mixin;

import com.belrovo.neoforge.mc1_21_11.FabricBlockPlaceClimbProtection;

import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
abstract class ServerGamePacketListenerImplMixin
{
    @Shadow
    public ServerPlayer player;

    /**
     * Cancels a movement packet when the block-place climb protection rejects the new position.
     * What the packet lacks is read from the player.
     */
    @Inject(method = "handleMovePlayer", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$denyRejectedBlockSteps(ServerboundMovePlayerPacket packet, CallbackInfo callback)
    {
        if (FabricBlockPlaceClimbProtection.beforeMove(player, packet.getX(player.getX()), packet.getY(player.getY()),
                packet.getZ(player.getZ()), packet.getYRot(player.getYRot()), packet.getXRot(player.getXRot()))) {
            callback.cancel();
        }
    }

    /** Runs once the packet has been handled, so the protection sees where the player ended up. */
    @Inject(method = "handleMovePlayer", at = @At("RETURN"))
    private void griefPrevention$rememberSupportedPosition(ServerboundMovePlayerPacket packet, CallbackInfo callback)
    {
        FabricBlockPlaceClimbProtection.moved(player);
    }

    /** A teleport, a setback included, starts the player's climb tracking anew. */
    @Inject(method = "teleport(DDDFF)V", at = @At("HEAD"))
    private void griefPrevention$clearClimbingCheckpoint(CallbackInfo callback)
    {
        FabricBlockPlaceClimbProtection.clear(player);
    }
}
