/*
 * Runs each tick of the rabbit garden-raiding goal inside a mutation context that has only its
 * fifth flag set, with no position or actor. Block changes made during that tick can then be
 * recognised by protection checks. Both class names are listed, and @Pseudo lets whichever one
 * exists receive the wrapper.
 */
package com.belrovo.neoforge.mc26_1.mixin;

import com.belrovo.neoforge.mc26_1.FabricMutationContext;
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
        FabricMutationContext.during(new FabricMutationContext.Context(null, null, false, false, true, false),
                () -> {
                    original.call();
                    // during expects a result, so the void call is followed by a null return.
                    return null;
                });
    }
}
