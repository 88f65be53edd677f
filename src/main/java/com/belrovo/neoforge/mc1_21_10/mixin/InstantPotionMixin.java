/*
 * Checks instant health and instant damage applications before they take effect. An application
 * that would hurt its target is cancelled when FabricWorldProtection rejects it. The method is
 * listed under two spellings with require = 0, and the group needs at least one of them to be
 * injected.
 */
package com.belrovo.neoforge.mc1_21_10.mixin;

import com.belrovo.neoforge.mc1_21_10.FabricWorldProtection;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Group;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net/minecraft/world/effect/HealOrHarmMobEffect")
abstract class InstantPotionMixin {

    /**
     * This is the target class's final flag, and it is true for the harming effect.
     */
    @Shadow
    @Final
    private boolean isHarm;

    @Inject(
            method = {"applyInstantenousEffect", "applyInstantaneousEffect"},
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    @Group(name = "instantPotion", min = 1)
    private void griefPrevention$instant(
            ServerLevel level,
            Entity direct,
            Entity indirect,
            LivingEntity target,
            int amplifier,
            double intensity,
            CallbackInfo callback
    ) {
        // Only check applications that harm the target; targets with inverted heal and harm swap the two.
        if (isHarm == target.isInvertedHealAndHarm()) {
            // Equal values mean this application heals the target: harm on an inverted target, or
            // heal on a normal one. Example: isHarm true and an inverted target give true == true,
            // so the method returns here.
            return;
        }

        // The check always uses an instant_damage instance. This includes instant health hurting
        // an inverted target, so protection judges both harming cases the same way.
        MobEffectInstance instance = new MobEffectInstance(
                BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.withDefaultNamespace("instant_damage"))
                        .orElseThrow()
        );
        // The direct entity, such as a thrown potion, is passed as the source. The indirect entity
        // is used only when there is no direct one. Cancelling skips the whole effect.
        if (!FabricWorldProtection.mayApplyPotionEffect(target, level, direct == null ? indirect : direct, instance)) {
            callback.cancel();
        }
    }
}
