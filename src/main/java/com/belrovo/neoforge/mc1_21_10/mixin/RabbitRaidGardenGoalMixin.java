/*
 * Runs every tick of the rabbit's garden-raiding goal inside a FabricMutationContext whose two
 * leading values are null and whose only set flag is the fifth. Code that reads the context during
 * that tick sees this goal as the source of any change.
 */
package com.belrovo.neoforge.mc1_21_10.mixin;

import com.belrovo.neoforge.mc1_21_10.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

/**
 * Pseudo lets the mixin name its target class as a string without failing when that class cannot
 * be found.
 */
@Pseudo
@Mixin(targets = {
        "net/minecraft/world/entity/animal/Rabbit$RaidGardenGoal",
        "net/minecraft/world/entity/animal/Rabbit$RaidGardenGoal"
})
abstract class RabbitRaidGardenGoalMixin {
    @WrapMethod(method = "tick")
    private void griefPrevention$eat(Operation<Void> original) {
        FabricMutationContext.during(new FabricMutationContext.Context(
                null,
                null,
                false,
                false,
                true,
                false), () -> {
                    // The lambda returns null because during takes a value-returning callback and
                    // tick returns nothing.
                    original.call();
                    return null;
                });
    }
}
