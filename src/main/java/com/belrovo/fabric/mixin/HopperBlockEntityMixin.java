/*
 * Gates the hopper's two static item-moving methods at their head through FabricWorldProtection.
 * method_11247, given a destination inventory and an item entity, returns false when
 * mayHopperPickup refuses. method_11253 returns the stack it was given when mayTransferItems
 * refuses the source and destination pair.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricWorldProtection;

import net.minecraft.class_1263;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2350;
import net.minecraft.class_2614;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hopper pickup and transfer. A refused pickup takes nothing; a refused transfer hands the stack
 * back unchanged.
 */
@Mixin(class_2614.class)
abstract class HopperBlockEntityMixin
{

    @Inject(method = "method_11247(Lnet/minecraft/class_1263;Lnet/minecraft/class_1542;)Z",
        at = @At("HEAD"), cancellable = true)
    private static void griefPrevention$pickup(class_1263 destination, class_1542 item,
        CallbackInfoReturnable<Boolean> callback)
    {
        // Setting the return value cancels the method before its body runs, so a refused pickup
        // takes nothing.
        if (!FabricWorldProtection.mayHopperPickup(destination, item))
            callback.setReturnValue(false);
    }

    @Inject(method = "method_11253", at = @At("HEAD"), cancellable = true)
    private static void griefPrevention$transfer(class_1263 source, class_1263 destination, class_1799 stack, int slot,
        class_2350 direction, CallbackInfoReturnable<class_1799> callback)
    {
        // The input stack itself is returned rather than an empty one, so the caller sees none of
        // it as inserted; slot and direction play no part in the check.
        if (!FabricWorldProtection.mayTransferItems(source, destination))
            callback.setReturnValue(stack);
    }
}
