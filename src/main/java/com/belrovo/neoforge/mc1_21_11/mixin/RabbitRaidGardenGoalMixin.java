/*
 * Runs the rabbit's garden-raiding goal tick inside a FabricMutationContext, so block changes made
 * while the goal eats crops happen under that context. Two target names are listed under @Pseudo
 * so the mixin applies to whichever one exists, and loading does not fail if neither does.
 */
package com.belrovo.neoforge.mc1_21_11.mixin;

import com.belrovo.neoforge.mc1_21_11.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = {
        "net.minecraft.world.entity.animal.Rabbit$RaidGardenGoal",
        "net.minecraft.world.entity.animal.rabbit.Rabbit$RaidGardenGoal"
})
abstract class RabbitRaidGardenGoalMixin {
    @WrapMethod(method = "tick")
    private void griefPrevention$eat(Operation<Void> original) {
        // No position or player is supplied; only the fifth flag of the context is set.
        FabricMutationContext.during(
                new FabricMutationContext.Context(null, null, false, false, true, false),
                () -> {
                    original.call();
                    return null;
                });
    }
}
