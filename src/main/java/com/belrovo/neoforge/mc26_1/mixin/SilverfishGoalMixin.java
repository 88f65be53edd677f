/*
 * Runs each tick of the silverfish wake-up-friends goal inside a mutation context that has only
 * its fourth flag set. Block changes made while other silverfish are woken can then be recognised
 * by protection checks. @Pseudo keeps the mixin from failing when the inner class is absent.
 */
package com.belrovo.neoforge.mc26_1.mixin;

import com.belrovo.neoforge.mc26_1.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = "net.minecraft.world.entity.monster.Silverfish$SilverfishWakeUpFriendsGoal")
abstract class SilverfishGoalMixin {

    @WrapMethod(method = "tick")
    private void griefPrevention$wake(Operation<Void> original) {
        FabricMutationContext.during(new FabricMutationContext.Context(null, null, false, true, false, false),
                () -> {
                    original.call();
                    return null;
                });
    }
}
