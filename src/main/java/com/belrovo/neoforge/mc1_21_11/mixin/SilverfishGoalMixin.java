/*
 * Runs the silverfish wake-up-friends goal tick inside a FabricMutationContext, so blocks the goal
 * changes while waking nearby silverfish are seen under that context. @Pseudo lets the mixin load
 * if the class is absent.
 */
package com.belrovo.neoforge.mc1_21_11.mixin;

import com.belrovo.neoforge.mc1_21_11.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = "net.minecraft.world.entity.monster.Silverfish$SilverfishWakeUpFriendsGoal")
abstract class SilverfishGoalMixin {
    @WrapMethod(method = "tick")
    private void griefPrevention$wake(Operation<Void> original) {
        // No position or player is supplied; only the fourth flag is set.
        FabricMutationContext.during(
                new FabricMutationContext.Context(null, null, false, true, false, false),
                () -> {
                    original.call();
                    return null;
                });
    }
}
