/*
 * Cancels the target method at its start when FabricWorldProtection.mayTrample refuses for the
 * source entity, level and position. There are two injections: a static one for method_10125 and
 * an instance one for turnToBaseBlock. Both are optional, but the group requires exactly one of
 * them to apply, and @Pseudo lets a listed target class be absent.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricWorldProtection;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Group;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Stops farmland trampling where claim protection forbids it. */
@Pseudo
@Mixin(targets = {
        "net/minecraft/class_2344",
        "net/minecraft/world/level/block/FarmlandBlock",
})
abstract class FarmlandTrampleMixin {

    // Declared static to match a static target. Its parameter order (entity, state, level,
    // position) follows the target's signature.
    @Inject(method = "method_10125",
            at =@At("HEAD"), cancellable = true, require = 0)
    @Group(name = "griefPrevention$trample", min = 1, max = 1)
    private static void griefPrevention$protectCrops(
            class_1297 source, class_2680 state,
            class_1937 level, class_2338 pos, CallbackInfo ci) {
        // On refusal the body of method_10125 is skipped; on approval it runs unchanged.
        if (!FabricWorldProtection.mayTrample(source, level, pos)) {
            ci.cancel();
        }
    }

    // Instance form for the other method name, with the same parameters and the same check.
    // Because the group allows only one injection, it cannot apply together with the static form.
    @Inject(method = "turnToBaseBlock",
            at = @At("HEAD"), cancellable = true, require = 0)
    @Group(name = "griefPrevention$trample", min = 1, max = 1)
    private void griefPrevention$protectCropsFromBaseBlock(
            class_1297 source, class_2680 state,
            class_1937 level, class_2338 pos, CallbackInfo ci) {
        // Cancelling at HEAD means turnToBaseBlock does nothing for this call.
        if (!FabricWorldProtection.mayTrample(source, level, pos)) {
            ci.cancel();
        }
    }
}
