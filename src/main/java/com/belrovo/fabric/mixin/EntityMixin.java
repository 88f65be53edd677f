/*
 * Adds two checks to every class_1297. method_64420 returns false when
 * FabricWorldProtection.mayDamage refuses the damage source, and method_5784 loses the outer parts
 * of its movement vector when mayMoveSulfurCube refuses.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricWorldProtection;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_243;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1297.class)
abstract class EntityMixin {
    /**
     * Shadowed so the damage check can pass the entity's level to mayDamage by reading the field
     * directly.
     */
    @Shadow
    private class_1937 field_6002;

    @Inject(method = "method_64420", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$protectClaimedEntities(class_1282 damageSource, float amount,
            CallbackInfoReturnable<Boolean> cir) {
        if (!FabricWorldProtection.mayDamage((class_1297) (Object) this, field_6002, damageSource)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Replacing the argument at HEAD means all of method_5784 works with the adjusted vector.
     */
    @ModifyVariable(method = "method_5784", at = @At("HEAD"), argsOnly = true)
    private class_243 griefPrevention$cubeMovement(class_243 movement) {
        // On refusal only the middle component is kept and the other two become 0. For example,
        // (0.3, -0.5, 0.2) becomes (0, -0.5, 0).
        return FabricWorldProtection.mayMoveSulfurCube((class_1297) (Object) this, movement)
                ? movement
                : new class_243(0, movement.field_1351, 0);
    }
}
