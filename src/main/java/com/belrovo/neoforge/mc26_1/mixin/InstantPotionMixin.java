/*
 * Cancels heal or harm instant effects on a target whenever they would hurt it and protection
 * refuses instant damage from the effect's source. It reads the effect's own isHarm flag to decide
 * which direction hurts.
 */
package com.belrovo.neoforge.mc26_1.mixin;

import com.belrovo.neoforge.mc26_1.FabricWorldProtection;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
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

/**
 * Protects targets from instantaneous effects that harm them, checked as
 * instant damage.
 */
@Mixin(targets = "net.minecraft.world.effect.HealOrHarmMobEffect")
abstract class InstantPotionMixin {

    /**
     * Final flag of the patched effect class: true for the harming variant and false for the
     * healing one.
     */
    @Shadow
    @Final
    private boolean isHarm;

    /**
     * Two method-name spellings are listed, each optional; the group's min = 1 still requires at
     * least one of them to be injected.
     */
    @Inject(method = {"applyInstantenousEffect", "applyInstantaneousEffect"}, at = @At("HEAD"),
            cancellable = true, require = 0)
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
        // The check only runs when the effect damages this target: a harm effect on a normal
        // target (true != false) or a heal effect on a target whose heal and harm are inverted
        // (false != true). The source is the direct entity or, when that is null, the indirect
        // one. A fresh instant_damage instance is looked up for the check whatever the real effect
        // is, and orElseThrow throws if the registry lacks it.
        if (isHarm != target.isInvertedHealAndHarm() && !FabricWorldProtection.mayApplyPotionEffect(
                target,
                level,
                direct == null ? indirect : direct,
                new MobEffectInstance(BuiltInRegistries.MOB_EFFECT
                        .get(Identifier.withDefaultNamespace("instant_damage"))
                        .orElseThrow())
        )) {
            callback.cancel();
        }
    }
}
