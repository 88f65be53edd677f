/*
 * Wraps a portal method taking the level, an entity and a position, calling the original through
 * FabricMutationContext.during with a Context naming that entity, and returns what during returns.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2423;
import net.minecraft.class_3218;
import net.minecraft.class_5454;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_2423.class)
abstract class NetherPortalTravelMixin {
	@WrapMethod(method = "method_60770")
	private class_5454 griefPrevention$traveler(class_3218 level, class_1297 entity, class_2338 pos,
												Operation<class_5454> original) {
		// Here the position slot is null and only the first flag is true, the reverse of the
		// mushroom wrapper's position-only context.
		return FabricMutationContext.during(new FabricMutationContext.Context(null, entity, true, false, false, false),
			() -> original.call(level, entity, pos));
	}
}
