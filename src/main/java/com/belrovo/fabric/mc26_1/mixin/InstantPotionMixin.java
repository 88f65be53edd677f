/*
 * Runs at the start of the instant heal-or-harm effect and cancels the whole application when
 * FabricWorldProtection refuses damage from this source to the target. Applications that heal the
 * target are left alone.
 */
package com.belrovo.fabric.mc26_1.mixin;

import com.belrovo.fabric.mc26_1.FabricWorldProtection;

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

/** Cancels harmful instant health effects that claim protection forbids. */
@Mixin(targets = "net.minecraft.world.effect.HealOrHarmMobEffect")
abstract class InstantPotionMixin {

    /**
     * Shadows the effect's own harm flag so the injection can compare it with the target's
     * inverted heal and harm flag.
     */
    @Shadow @Final private boolean isHarm;

    /**
     * Both method spellings are listed with require = 0, so either one may match. The group's min
     * = 1 makes the mixin fail to apply if neither does.
     */
    @Inject(method = {"applyInstantenousEffect", "applyInstantaneousEffect"},
            at = @At("HEAD"), cancellable = true, require = 0)
    @Group(name = "instantPotion", min = 1)
    private void griefPrevention$instant(
            ServerLevel level, Entity direct,
            Entity indirect,
            LivingEntity target, int amplifier,
            double intensity, CallbackInfo callback) {
        // Only effects that hurt the target are checked.
        if (isHarm != target.isInvertedHealAndHarm()) {
            // The check is always about instant_damage, because both matching cases end in damage:
            // for example isHarm true on a normal target, or isHarm false on a target whose flag
            // is true. orElseThrow throws if that registry entry is absent.
            var instantDamage = BuiltInRegistries.MOB_EFFECT.get(
                    Identifier.withDefaultNamespace("instant_damage")).orElseThrow();
            // The direct entity is preferred as the source, and the indirect one is used only when
            // there is no direct one. Both may be null.
            Entity source = direct != null ? direct : indirect;
            if (!FabricWorldProtection.mayApplyPotionEffect(
                    target, level, source, new MobEffectInstance(instantDamage))) {
                // Cancelling at HEAD skips the entire effect, so this application neither damages
                // nor heals.
                callback.cancel();
            }
        }
    }
}
