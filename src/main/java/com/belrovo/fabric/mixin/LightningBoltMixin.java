/*
 * Cancels a lightning bolt method that takes an int count whenever
 * FabricWorldProtection.mayLightningStartFire returns false for the bolt and its level.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricWorldProtection;

import net.minecraft.class_1297;
import net.minecraft.class_1538;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1538.class)
abstract class LightningBoltMixin {
	@Inject(method = "method_6960", at = @At("HEAD"), cancellable = true)
	private void griefPrevention$noLightningFireInClaims(int extraFires, CallbackInfo callback) {
		class_1297 bolt = (class_1297) (Object) this;
		// The level is read through the EntityAccessor getter, and the bolt itself is passed as
		// well.
		if (!FabricWorldProtection.mayLightningStartFire(((EntityAccessor) bolt).griefPrevention$getLevel(), bolt)) {
			callback.cancel();
		}
	}
}
