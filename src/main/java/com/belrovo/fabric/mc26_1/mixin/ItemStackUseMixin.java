package com.belrovo.fabric.mc26_1.mixin;

import com.belrovo.fabric.mc26_1.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Scopes protection reads to the player actually using a hand item.
 */
@Mixin(ItemStack.class)
abstract class ItemStackUseMixin {

    /**
     * Runs the item use with the using player as the mutation actor.
     */
    @WrapMethod(method = "useOn")
    private InteractionResult griefPrevention$actor(
        UseOnContext context,
        Operation<InteractionResult> operation
    ) {
        // The context carries an actor but no position. UseOnContext.getPlayer() may be null, and
        // the use then runs with no actor.
        return FabricMutationContext.during(
            new FabricMutationContext.Context(null, context.getPlayer(), false, false, false, false),
            () -> operation.call(context)
        );
    }
}
