/*
 * Screens effects added to a living entity, but only those that come from a potion: either a
 * lingering cloud source or any addEffect made during a thrown potion's impact. Weaving gets its
 * own check first. Any potion-sourced effect, including weaving that passes, then goes through the
 * general effect check.
 */
package com.belrovo.neoforge.mc1_21_10.mixin;

import com.belrovo.neoforge.mc1_21_10.FabricPotionSources;
import com.belrovo.neoforge.mc1_21_10.FabricWorldProtection;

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
abstract class LivingEntityPotionMixin {

    @Inject(method = "addEffect(Lnet/minecraft/world/effect/MobEffectInstance;Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true, require = 0)
    private void griefPrevention$protectPotionEffects(MobEffectInstance effect, @Nullable Entity source, CallbackInfoReturnable<Boolean> callback) {
        LivingEntity target = (LivingEntity) (Object) this;
        // AreaEffectCloud covers lingering clouds. isPotionImpact covers effects added while
        // AbstractThrownPotionMixin wraps an impact, even when the source entity is null.
        boolean potionSourced = source instanceof AreaEffectCloud || FabricPotionSources.isPotionImpact();

        if (effect.getEffect().equals(MobEffects.WEAVING) && potionSourced
                && !FabricWorldProtection.mayApplyWeaving(target, ((EntityAccessor) this).griefPrevention$getLevel(), source)) {
            callback.setReturnValue(false);
            // It returns right after a rejection so the general check never runs on weaving that
            // is already refused.
            return;
        }

        // A false verdict makes addEffect report false without adding the effect. Effects that are
        // not potion-sourced skip both checks.
        if (potionSourced && !FabricWorldProtection.mayApplyPotionEffect(target, ((EntityAccessor) this).griefPrevention$getLevel(), source, effect)) {
            callback.setReturnValue(false);
        }
    }
}
