/*
 * Runs method_6268 of the listed inner class inside a FabricMutationContext. That context has no
 * position and no actor, and its only true flag is the fifth. Protection checks that read the
 * current context during the call see it.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = {
    "net/minecraft/world/entity/animal/Rabbit$RaidGardenGoal",
    "net/minecraft/class_1463$class_1470"
})
abstract class RabbitRaidGardenGoalMixin {

    @WrapMethod(method = "method_6268")
    private void griefPrevention$eat(Operation<Void> original) {
        // The lambda returns null only because during takes a value-returning callback. The void
        // call's outcome is discarded.
        FabricMutationContext.during(
            new FabricMutationContext.Context(null, null, false, false, true, false),
            () -> {
                original.call();
                return null;
            }
        );
    }
}
