package com.belrovo.neoforge.mc26_1.mixin;

import com.belrovo.neoforge.mc26_1.FabricPotionSources;
import com.belrovo.neoforge.mc26_1.FabricWorldProtection;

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

/**
 * Vetoes potion-effect application from potion impacts (area effect clouds or
 * thrown-potion impacts) when protection disallows it.
 *
 * <p>The inject is optional; if the descriptor does not match, it is skipped.
 */
@Mixin(LivingEntity.class)
abstract class LivingEntityPotionMixin {

    @Inject(
            method = "addEffect(Lnet/minecraft/world/effect/MobEffectInstance;Lnet/minecraft/world/entity/Entity;)Z",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private void griefPrevention$protectPotionEffects(MobEffectInstance effect,
                                                      @Nullable Entity source,
                                                      CallbackInfoReturnable<Boolean> callback) {
        // Both cloud sources and impact frames count, so effects with a null source still count as
        // impacts inside a frame.
        LivingEntity target = (LivingEntity) (Object) this;
        // An effect counts as a potion impact if it comes from a cloud or from
        // within a thrown-potion impact frame.
        boolean potionImpact = source instanceof AreaEffectCloud || FabricPotionSources.isPotionImpact();

        // Weaving gets its own check first; a refusal returns early, while an allowed weaving
        // still faces the general check below.
        if (effect.getEffect().equals(MobEffects.WEAVING) && potionImpact
                && !FabricWorldProtection.mayApplyWeaving(target, ((EntityAccessor) this).griefPrevention$getLevel(), source)) {
            callback.setReturnValue(false);
            return;
        }
        // Effects that are not from a potion impact are never vetoed here.
        if (potionImpact && !FabricWorldProtection.mayApplyPotionEffect(target,
                ((EntityAccessor) this).griefPrevention$getLevel(), source, effect)) {
            callback.setReturnValue(false);
        }
    }
}
