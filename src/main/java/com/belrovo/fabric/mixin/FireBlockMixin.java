/*
 * Filters each tick of the fire block (method_9588) through FabricWorldProtection: each burn of a
 * neighbouring block goes through mayBurn, and each ignite-odds query for a spread target goes
 * through maySpreadFire. The two wrappers and the RETURN injection share one boolean through
 * @Share("extinguish"), a local of that single method_9588 call that starts false. A
 * DENY_AND_EXTINGUISH verdict from either wrapper sets it, and the end-of-tick injection then
 * extinguishes the fire at its own position. A plain refusal only skips the burn or zeroes the
 * odds, and the fire stays.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricWorldProtection;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalBooleanRef;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2358;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_4538;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fire burn-out and spread. A refused burn or spread may mark the fire to be extinguished once its
 * tick returns.
 */
@Mixin(class_2358.class)
abstract class FireBlockMixin
{

    // ---- Burn-out of neighbouring blocks ----

    @WrapOperation(method = "method_9588",
        at = @At(value = "INVOKE",
                 target = "Lnet/minecraft/class_2358;method_10196(Lnet/minecraft/class_1937;Lnet/minecraft/class_2338;ILnet/minecraft/class_5819;I)V"))
    private void griefPrevention$protectBurningBlocks(class_2358 fire, class_1937 level, class_2338 burning,
        int chance, class_5819 random, int age, Operation<Void> original,
        @Local(argsOnly = true) class_2338 firePos, @Share("extinguish") LocalBooleanRef extinguish)
    {
        // The verdict is three-way: ALLOW runs the original burn with the unchanged arguments,
        // DENY_AND_EXTINGUISH skips it and flags the fire for removal, and any other verdict just
        // skips the call so the neighbour is left as it was.
        FabricWorldProtection.FireVerdict verdict = FabricWorldProtection.mayBurn(level, burning, firePos);
        if (verdict == FabricWorldProtection.FireVerdict.ALLOW)
            original.call(fire, level, burning, chance, random, age);
        else if (verdict == FabricWorldProtection.FireVerdict.DENY_AND_EXTINGUISH)
            extinguish.set(true);
    }

    // ---- Spread: a refused target gets ignite odds of 0 ----

    @WrapOperation(method = "method_9588",
        at = @At(value = "INVOKE",
                 target = "Lnet/minecraft/class_2358;method_10194(Lnet/minecraft/class_4538;Lnet/minecraft/class_2338;)I"))
    private int griefPrevention$protectIgnitedBlocks(class_2358 fire, class_4538 reader, class_2338 target,
        Operation<Integer> original, @Local(argsOnly = true) class_3218 level,
        @Local(argsOnly = true) class_2338 firePos, @Share("extinguish") LocalBooleanRef extinguish)
    {
        // The original odds are computed first, so the protection check runs only for targets that
        // could catch fire at all.
        int odds = original.call(fire, reader, target);
        // Odds of zero or less pass straight through; for example a target reporting 0 never
        // reaches maySpreadFire, so it can neither be refused nor flag the fire.
        if (odds <= 0)
            return odds;
        FabricWorldProtection.FireVerdict verdict = FabricWorldProtection.maySpreadFire(level, firePos, target);
        if (verdict == FabricWorldProtection.FireVerdict.ALLOW)
            return odds;
        if (verdict == FabricWorldProtection.FireVerdict.DENY_AND_EXTINGUISH)
            extinguish.set(true);
        // Any refusal reports the target as unable to ignite; for example denied odds of 15 become
        // 0.
        return 0;
    }

    @Inject(method = "method_9588", at = @At("RETURN"))
    private void griefPrevention$extinguishRefusedFire(class_2680 state, class_3218 level, class_2338 pos,
        class_5819 random, CallbackInfo callback, @Share("extinguish") LocalBooleanRef extinguish)
    {
        // The flag is true only if a wrapper above set it during this same call, because the
        // shared local starts false on each tick.
        if (extinguish.get())
            FabricWorldProtection.extinguish(level, pos);
    }
}
