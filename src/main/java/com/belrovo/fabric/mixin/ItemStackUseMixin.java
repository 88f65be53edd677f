/*
 * Wraps the stack's method_7981 so that it runs inside FabricMutationContext.during, returning the
 * original's result unchanged. The context holds the method_8036 value of the use context as its
 * second field, null as its first and false for all four flags.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1838;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Records the using player as the mutation actor around an item's use on a block.
 */
@Mixin(class_1799.class)
abstract class ItemStackUseMixin
{

    @WrapMethod(method = "method_7981")
    private class_1269 griefPrevention$actor(class_1838 context, Operation<class_1269> original)
    {
        // Unlike the fungus wrappers, which fill only the first field, this one fills only the
        // second, so no position is recorded here.
        return FabricMutationContext.during(new FabricMutationContext.Context(null, context.method_8036(),
            false, false, false, false), () -> original.call(context));
    }
}
