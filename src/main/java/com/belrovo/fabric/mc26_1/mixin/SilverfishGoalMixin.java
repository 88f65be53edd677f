/*
 * Runs each tick of the silverfish wake-up-friends goal inside a FabricMutationContext with a null
 * position, a null actor and only its fourth flag set. Code that reads
 * FabricMutationContext.current() during that tick sees this context.
 */
package com.belrovo.fabric.mc26_1.mixin;

import com.belrovo.fabric.mc26_1.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = "net.minecraft.world.entity.monster.Silverfish$SilverfishWakeUpFriendsGoal")
abstract class SilverfishGoalMixin
{
    @WrapMethod(method = "tick")
    private void griefPrevention$wake(Operation<Void> original)
    {
        FabricMutationContext.during(new FabricMutationContext.Context(null, null, false, true, false, false), () ->
        {
            original.call();
            return null;
        });
    }
}
