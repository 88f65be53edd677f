/*
 * Wraps a mushroom block method taking level, position, state and random, running the original
 * through FabricMutationContext.during with a Context that holds the position.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.class_2338;
import net.minecraft.class_2420;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_2420.class)
abstract class MushroomGrowthMixin {
	@WrapMethod(method = "method_10349")
	private boolean griefPrevention$grow(class_3218 level, class_2338 pos, class_2680 state,
										 class_5819 random, Operation<Boolean> original) {
		// method_10062 of pos fills the position slot; the entity slot is null and all four flags
		// are false.
		return FabricMutationContext.during(new FabricMutationContext.Context(pos.method_10062(), null, false, false, false, false),
			() -> original.call(level, pos, state, random));
	}
}
