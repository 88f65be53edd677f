/*
 * Wraps method_6268 of class_1614$class_1616 so the whole original call runs inside
 * FabricMutationContext.during. @Pseudo lets the mixin name its target only as a string, which
 * does not have to resolve when the mod is built.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = "net/minecraft/class_1614$class_1616")
abstract class SilverfishGoalMixin
{
    // Runs the silverfish wake-up goal inside a dedicated mutation context.
    @WrapMethod(method = "method_6268")
    private void griefPrevention$wake(Operation<Void> original)
    {
        FabricMutationContext.during(
            new FabricMutationContext.Context(
                null,
                null,
                false,
                true,
                false,
                false),
            () -> {
                // The Operation is typed Void, so the lambda returns null only to satisfy the
                // callback's return type.
                original.call();
                return null;
            });
    }
}
