/*
 * Wraps the block-setting call inside method_5773 so it only happens when
 * FabricWorldProtection.mayFallingBlockLand allows it for the level, this entity's method_6964
 * result and the landing position. Two wrappers cover two call shapes: method_8652 with a flags
 * argument, and method_8501 without one. Both are optional, and the shared group requires exactly
 * one of them to apply.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricWorldProtection;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.class_1540;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Group;

/** Stops falling blocks from landing where claim protection forbids it. */
@Mixin(class_1540.class)
abstract class FallingBlockEntityMixin {

    /**
     * With require = 0 this wrapper may find no target. The group's min = 1 and max = 1 make the
     * mixin fail if neither wrapper applies or if both do.
     */
    @WrapOperation(
            method = "method_5773",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_1937;method_8652(Lnet/minecraft/class_2338;"
                            + "Lnet/minecraft/class_2680;I)Z"),
            require = 0)
    @Group(name = "griefPrevention$landing", min = 1, max = 1)
    private boolean griefPrevention$keepCannonsOutOfClaims(
            class_1937 level, class_2338 landing, class_2680 movingState, int flags,
            Operation<Boolean> setBlock) {
        // && short-circuits, so on refusal the original call never runs and false is returned in
        // place of its result. When landing is allowed, the original's own return value passes
        // through unchanged.
        return FabricWorldProtection.mayFallingBlockLand(
                level, ((class_1540) (Object) this).method_6964(), landing) && setBlock.call(
                        level, landing, movingState, flags);
    }

    /**
     * Alternative wrapper for the two-argument call shape, in the same group as the three-argument
     * one.
     */
    @WrapOperation(
            method = "method_5773",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_1937;method_8501("
                            + "Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;)Z"),
            require = 0)
    @Group(name = "griefPrevention$landing", min = 1, max = 1)
    private boolean griefPrevention$keepCannonsOutOfClaimsAndUpdate(
            class_1937 level, class_2338 landing, class_2680 movingState,
            Operation<Boolean> setBlock) {
        // Applies the same rule as the other wrapper and forwards only the two arguments this call
        // shape takes.
        return FabricWorldProtection.mayFallingBlockLand(
                level, ((class_1540) (Object) this).method_6964(), landing) && setBlock.call(
                        level, landing, movingState);
    }
}
