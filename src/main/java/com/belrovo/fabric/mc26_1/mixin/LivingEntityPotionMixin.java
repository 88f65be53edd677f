/*
 * Filters effects at the head of LivingEntity.addEffect when they come from a potion impact or a
 * lingering cloud, and makes addEffect return false when claim protection refuses them. Weaving
 * gets its own policy check first, and any impact effect that passes is then checked against the
 * general potion-effect policy.
 */
package com.belrovo.fabric.mc26_1.mixin;

import com.belrovo.fabric.mc26_1.FabricPotionSources;
import com.belrovo.fabric.mc26_1.FabricWorldProtection;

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

    /**
     * Applies weaving and potion-effect policy to effects from potion impacts and lingering clouds.
     */
    @Inject(
        method = "addEffect(Lnet/minecraft/world/effect/MobEffectInstance;Lnet/minecraft/world/entity/Entity;)Z",
        at = @At("HEAD"),
        cancellable = true,
        require = 0
    )
    private void griefPrevention$protectPotionEffects(
        MobEffectInstance effect,
        @Nullable Entity source,
        CallbackInfoReturnable<Boolean> returnable
    ) {
        LivingEntity target = (LivingEntity) (Object) this;
        // An effect counts as impact-borne when its source is an AreaEffectCloud or when
        // FabricPotionSources reports a potion impact in progress; otherwise both checks are
        // skipped and vanilla handling continues.
        boolean impact = source instanceof AreaEffectCloud || FabricPotionSources.isPotionImpact();
        if (effect.getEffect().equals(MobEffects.WEAVING) && impact
                && !FabricWorldProtection.mayApplyWeaving(target, ((EntityAccessor) this).griefPrevention$getLevel(), source)) {
            returnable.setReturnValue(false);
            // Returning here skips the general check once weaving is already refused.
            return;
        }
        if (impact && !FabricWorldProtection.mayApplyPotionEffect(target, ((EntityAccessor) this).griefPrevention$getLevel(), source, effect)) {
            returnable.setReturnValue(false);
        }
    }
}
