/*
 * Hooks four incoming-packet handlers of class_3244 for the player in field_14140. Movement
 * packets are checked by FabricBlockPlaceClimbProtection before handling and reported to it
 * afterwards. method_14363 clears that tracking at its start. FabricScrollResize can consume
 * hotbar-slot and player-action packets. A true result from a check cancels its handler at its
 * head.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricBlockPlaceClimbProtection;
import com.belrovo.fabric.FabricScrollResize;

import net.minecraft.class_2828;
import net.minecraft.class_2846;
import net.minecraft.class_2868;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3244.class)
abstract class ServerGamePacketListenerImplMixin {

    @Shadow
    public class_3222 field_14140;

    /**
     * Cancels a movement packet when the block-place climb protection rejects the new position.
     */
    @Inject(method = "method_12063", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$denyRejectedBlockSteps(
        class_2828 packet,
        CallbackInfo callback
    ) {
        // Each of the five packet getters is passed the matching current value read from the
        // player as its argument.
        if (FabricBlockPlaceClimbProtection.beforeMove(
            field_14140,
            packet.method_12269(field_14140.method_23317()),
            packet.method_12268(field_14140.method_23318()),
            packet.method_12274(field_14140.method_23321()),
            packet.method_12271(field_14140.method_36454()),
            packet.method_12270(field_14140.method_36455())
        )) {
            callback.cancel();
        }
    }

    /**
     * Called after the handler returns, so FabricBlockPlaceClimbProtection.moved sees the player
     * once the packet has been processed.
     */
    @Inject(method = "method_12063", at = @At("RETURN"))
    private void griefPrevention$rememberSupportedPosition(
        class_2828 packet,
        CallbackInfo callback
    ) {
        FabricBlockPlaceClimbProtection.moved(field_14140);
    }

    /**
     * Clears the player's climb tracking before the body of method_14363 runs.
     */
    @Inject(method = "method_14363", at = @At("HEAD"))
    private void griefPrevention$clearClimbingCheckpoint(CallbackInfo callback) {
        FabricBlockPlaceClimbProtection.clear(field_14140);
    }

    /**
     * A true result from onHotbarSlot consumes the packet, so the original handler never runs for
     * it.
     */
    @Inject(method = "method_12056", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$scrollResize(
        class_2868 packet,
        CallbackInfo callback
    ) {
        if (FabricScrollResize.onHotbarSlot(field_14140, packet.method_12442())) {
            callback.cancel();
        }
    }

    /**
     * The same pattern for player-action packets, with the packet's method_12363 value passed to
     * onPlayerAction.
     */
    @Inject(method = "method_12066", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$cancelScrollResize(
        class_2846 packet,
        CallbackInfo callback
    ) {
        if (FabricScrollResize.onPlayerAction(field_14140, packet.method_12363())) {
            callback.cancel();
        }
    }
}
