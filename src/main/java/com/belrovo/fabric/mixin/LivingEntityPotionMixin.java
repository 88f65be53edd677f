/*
 * Screens effects added to a living entity when they come from a potion impact. Refused effects
 * make the add call return false before it runs; effects from other sources pass through.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricPotionSources;
import com.belrovo.fabric.FabricWorldProtection;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1295;
import net.minecraft.class_1297;
import net.minecraft.class_1309;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
abstract class LivingEntityPotionMixin {

	/**
	 * require = 0 lets loading continue even if no matching target is found; the checks are then
	 * absent.
	 */
	@Inject(method = "method_37222(Lnet/minecraft/class_1293;Lnet/minecraft/class_1297;)Z",
		at = @At("HEAD"), cancellable = true, require = 0)
	private void griefPrevention$protectPotionEffects(class_1293 effect, @Nullable class_1297 source,
													  CallbackInfoReturnable<Boolean> callback) {
		class_1309 target = (class_1309) (Object) this;
		// The source may be null, making instanceof false, so the FabricPotionSources flag alone
		// decides.
		boolean potionImpact = source instanceof class_1295 || FabricPotionSources.isPotionImpact();
		// Effects of type class_1294.field_50119 face mayApplyWeaving first; a refusal returns at
		// once and skips the general check.
		if (effect.method_5579().equals(class_1294.field_50119) && potionImpact
			&& !FabricWorldProtection.mayApplyWeaving(target, ((EntityAccessor) this).griefPrevention$getLevel(), source)) {
			callback.setReturnValue(false);
			return;
		}
		// Every potion-impact effect that gets here must still pass mayApplyPotionEffect.
		if (potionImpact && !FabricWorldProtection.mayApplyPotionEffect(target, ((EntityAccessor) this).griefPrevention$getLevel(), source, effect)) {
			callback.setReturnValue(false);
		}
	}
}
