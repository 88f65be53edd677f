package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricWorldProtection;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Group;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Instant potion effects. An effect that would hurt the target is cancelled where it may not be
 * applied. Both the intermediary and the Mojmap method name are listed.
 */
@Mixin(targets = "net/minecraft/class_8632")
abstract class InstantPotionMixin
{

    @Shadow @Final
    private boolean field_45103;

    /**
     * Both names are listed with require = 0. The group's min = 1 makes the mixin fail if neither
     * name matches.
     */
    @Inject(
        method = {"method_5564", "applyInstantaneousEffect"},
        at = @At("HEAD"),
        cancellable = true,
        require = 0)
    @Group(name = "instantPotion", min = 1)
    private void griefPrevention$instant(class_3218 level, class_1297 direct, class_1297 indirect,
        class_1309 target, int amplifier, double scale, CallbackInfo ci)
    {
        // The effect handed to the check is always built from class_1294.field_5921, whatever the
        // instant effect itself is.
        class_1293 potion = new class_1293(class_1294.field_5921);
        // When field_45103 equals the target's method_5999, the effect goes through with no claim
        // check. Otherwise the direct source is used, and indirect is used only when direct is
        // null.
        if (field_45103 == target.method_5999() // inverted => helping
            || FabricWorldProtection.mayApplyPotionEffect(target, level, direct != null ? direct : indirect, potion))
            return;
        ci.cancel();
    }
}
