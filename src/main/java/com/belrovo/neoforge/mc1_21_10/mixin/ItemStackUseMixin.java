/*
 * Runs each ItemStack.useOn call inside a FabricMutationContext whose actor is the player from the
 * use context. Block changes made during the use can then be tied to that player.
 */
package com.belrovo.neoforge.mc1_21_10.mixin;

import com.belrovo.neoforge.mc1_21_10.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ItemStack.class)
abstract class ItemStackUseMixin {

    @WrapMethod(method = "useOn")
    private InteractionResult griefPrevention$actor(UseOnContext context, Operation<InteractionResult> original) {
        // getPlayer can be null, and the context then has no actor. The useOn result is returned
        // unchanged.
        return FabricMutationContext.during(
                new FabricMutationContext.Context(null, context.getPlayer(), false, false, false, false),
                () -> original.call(context)
        );
    }
}
