/*
 * Wraps ItemStack.useOn so that any block change an item makes while being used on a block runs
 * inside a FabricMutationContext whose actor is the using player. The item's result is passed back
 * unchanged.
 */
package com.belrovo.neoforge.mc26_1.mixin;

import com.belrovo.neoforge.mc26_1.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Assigns item-driven block mutations to their using player.
 */
@Mixin(ItemStack.class)
abstract class ItemStackUseMixin {

    @WrapMethod(method = "useOn")
    private InteractionResult griefPrevention$actor(
            UseOnContext context,
            Operation<InteractionResult> original
    ) {
        // No position is given and all four flags are false; the actor is whatever
        // UseOnContext.getPlayer returns, which may be null.
        return FabricMutationContext.during(new FabricMutationContext.Context(null, context.getPlayer(),
                false, false, false, false), () -> original.call(context));
    }
}
