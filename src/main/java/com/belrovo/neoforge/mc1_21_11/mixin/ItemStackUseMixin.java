/*
 * Runs every ItemStack.useOn call inside a FabricMutationContext whose actor is the using player,
 * so block changes made while an item is used on a block can be traced back to that player.
 */
package com.belrovo.neoforge.mc1_21_11.mixin;

import com.belrovo.neoforge.mc1_21_11.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ItemStack.class)
abstract class ItemStackUseMixin
{
    @WrapMethod(method = "useOn")
    private InteractionResult griefPrevention$actor(UseOnContext context,
            Operation<InteractionResult> original)
    {
        // The context has no position, and getPlayer may give null when no player is using the
        // item; the original result is returned unchanged.
        return FabricMutationContext.during(new FabricMutationContext.Context(
                null, context.getPlayer(), false, false, false, false),
                () -> original.call(context));
    }
}
