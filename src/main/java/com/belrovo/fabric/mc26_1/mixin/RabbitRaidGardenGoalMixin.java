/*
 * Runs each tick of the rabbit RaidGardenGoal inside a FabricMutationContext with a null position,
 * a null actor and only its fifth flag set. Code that reads FabricMutationContext.current() during
 * that tick sees this context. @Pseudo lets the mixin target whichever of the two listed class
 * names exists.
 */
package com.belrovo.fabric.mc26_1.mixin;

import com.belrovo.fabric.mc26_1.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = {"net.minecraft.world.entity.animal.Rabbit$RaidGardenGoal", "net.minecraft.world.entity.animal.rabbit.Rabbit$RaidGardenGoal"})
abstract class RabbitRaidGardenGoalMixin
{
    @WrapMethod(method = "tick")
    private void griefPrevention$eat(Operation<Void> original)
    {
        FabricMutationContext.during(new FabricMutationContext.Context(null, null, false, false, true, false), () ->
        {
            original.call();
            return null;
        });
    }
}
