/*
 * Checks instant healing and harming effects before they apply. The shadowed isHarm flag and
 * whether the target inverts heal and harm decide if the effect will hurt; only then is
 * FabricWorldProtection.mayApplyPotionEffect asked, with an instant damage effect instance
 * standing for the hit, and a refusal cancels the effect.
 */
package com.belrovo.neoforge.mc1_21_11.mixin;

import com.belrovo.neoforge.mc1_21_11.FabricWorldProtection;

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

@Mixin(targets = "net.minecraft.world.effect.HealOrHarmMobEffect")
abstract class InstantPotionMixin
{
    /**
     * Shadowed from HealOrHarmMobEffect so the check below can compare it with the target's
     * inversion flag.
     */
    @Shadow @Final private boolean isHarm;

    /**
     * Both spellings of the method name are listed with require = 0; the group with min = 1 still
     * demands that at least one of them matches.
     */
    @Inject(
            method = {"applyInstantenousEffect", "applyInstantaneousEffect"},
            at = @At("HEAD"), cancellable = true, require = 0)
    @Group(name = "instantPotion", min = 1)
    private void griefPrevention$instant(ServerLevel level, Entity direct, Entity indirect,
        LivingEntity target, int amplifier, double intensity, CallbackInfo ci)
    {
        // Only an effect that actually harms the target is checked
        boolean applies = isHarm != target.isInvertedHealAndHarm();
        // Example: harm on an undead target gives true != true, so applies is false and nothing is
        // checked, while healing on that target gives false != true and is checked. The direct
        // entity is preferred as the source, falling back to indirect when direct is null, and
        // orElseThrow fails if instant_damage is missing from the registry.
        if (applies && !FabricWorldProtection.mayApplyPotionEffect(target, level, direct == null ? indirect : direct,
            new MobEffectInstance(
                    BuiltInRegistries.MOB_EFFECT
                            .get(Identifier.withDefaultNamespace("instant_damage"))
                            .orElseThrow()))) {
            // Cancelling at HEAD skips the whole heal or damage for this target.
            ci.cancel();
        }
    }
}
