/*
 * Screens effects added to a living entity when they come from a potion impact, meaning the source
 * is an area effect cloud or FabricPotionSources reports an impact in progress. Weaving is first
 * checked by mayApplyWeaving, and every effect, weaving included when that check allows it, then
 * goes to mayApplyPotionEffect. A refusal makes addEffect report false without adding the effect.
 */
package com.belrovo.neoforge.mc1_21_11.mixin;

import com.belrovo.neoforge.mc1_21_11.FabricPotionSources;
import com.belrovo.neoforge.mc1_21_11.FabricWorldProtection;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
abstract class LivingEntityPotionMixin
{
    /**
     * require = 0 lets loading go on if this exact addEffect signature is absent.
     */
    @Inject(
            method = "addEffect(Lnet/minecraft/world/effect/MobEffectInstance;"
                    + "Lnet/minecraft/world/entity/Entity;)Z",
            at = @At("HEAD"), cancellable = true, require = 0)
    private void griefPrevention$protectPotionEffects(MobEffectInstance effect, @Nullable Entity source,
            CallbackInfoReturnable<Boolean> callback)
    {
        LivingEntity target = (LivingEntity) (Object) this;
        // Effects added outside a potion impact and not from a cloud skip both checks.
        boolean potionImpact = source instanceof AreaEffectCloud || FabricPotionSources.isPotionImpact();
        if (effect.getEffect().equals(MobEffects.WEAVING) && potionImpact
                && !FabricWorldProtection.mayApplyWeaving(target, ((EntityAccessor) this).griefPrevention$getLevel(), source)) {
            callback.setReturnValue(false);
        } else if (potionImpact && !FabricWorldProtection.mayApplyPotionEffect(target, ((EntityAccessor) this).griefPrevention$getLevel(), source, effect)) {
            callback.setReturnValue(false);
        }
    }
}
