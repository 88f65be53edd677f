/*
 * Wraps the two block-setting calls in method_30482 of class_1946. Before either call runs,
 * FabricWorldProtection.mayCreatePortal checks that single position. The actor comes from
 * FabricMutationContext.current(), or is null when no context is active. Both wrappers are
 * optional through require = 0.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricMutationContext;
import com.belrovo.fabric.FabricWorldProtection;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;

import net.minecraft.class_1946;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1946.class)
abstract class PortalForcerMixin {
    /**
     * Wraps the three-argument method_8652 call. The flags pass through unchanged. A denied
     * position returns false and the original call is never made.
     */
    @WrapOperation(method = "method_30482", at = @At(value = "INVOKE",
        target = "Lnet/minecraft/class_3218;method_8652(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;I)Z"), require = 0)
    private boolean griefPrevention$frame(class_3218 level, class_2338 pos, class_2680 state, int flags, Operation<Boolean> original) {
        return FabricWorldProtection.mayCreatePortal(
            level,
            List.of(pos),
            FabricMutationContext.current() == null ? null : FabricMutationContext.current().actor()
        ) && original.call(level, pos, state, flags);
    }

    /**
     * The same check around the two-argument method_8501 call. The state reaches the original call
     * only if the position is allowed.
     */
    @WrapOperation(method = "method_30482", at = @At(value = "INVOKE",
        target = "Lnet/minecraft/class_3218;method_8501(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;)Z"), require = 0)
    private boolean griefPrevention$clear(class_3218 level, class_2338 pos, class_2680 state, Operation<Boolean> original) {
        return FabricWorldProtection.mayCreatePortal(
            level,
            List.of(pos),
            FabricMutationContext.current() == null ? null : FabricMutationContext.current().actor()
        ) && original.call(level, pos, state);
    }
}
