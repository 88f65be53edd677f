/*
 * Runs each tick of the silverfish wake-up-friends goal inside a FabricMutationContext whose two
 * leading values are null and whose only set flag is the fourth. Blocks changed during that tick
 * are seen under this context.
 */
package com.belrovo.neoforge.mc1_21_10.mixin;

import com.belrovo.neoforge.mc1_21_10.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = "net/minecraft/world/entity/monster/Silverfish$SilverfishWakeUpFriendsGoal")
abstract class SilverfishGoalMixin {
    @WrapMethod(method = "tick")
    private void griefPrevention$wake(Operation<Void> original) {
        FabricMutationContext.during(new FabricMutationContext.Context(
                null,
                null,
                false,
                true,
                false,
                false), () -> {
                    // tick takes no arguments. The null return only satisfies the callback that
                    // during expects.
                    original.call();
                    return null;
                });
    }
}
