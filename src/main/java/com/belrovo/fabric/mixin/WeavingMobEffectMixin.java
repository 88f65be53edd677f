/*
 * Lets FabricWorldProtection veto each block write made by method_58628 of class_9458. The wrapper
 * around method_58617 publishes its class_1309 argument in a thread-local for the whole duration
 * of that call. The placement wrappers read it so the check knows which entity is the source. The
 * two placement wrappers share a group with min = 1 and max = 1, so exactly one of the method_8652
 * and method_8501 forms must be found.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricWorldProtection;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Group;

@Mixin(targets = "net/minecraft/class_9458")
abstract class WeavingMobEffectMixin
{
    /**
     * The field is per instance and per thread, and it holds a value only while method_58617 is
     * executing on that thread. At any other time get() returns null.
     */
    @Unique
    private final ThreadLocal<class_1309> griefPrevention$weavingSource = new ThreadLocal<>();

    @WrapMethod(method = "method_58617")
    private void griefPrevention$rememberDyingEntity(
        class_3218 level,
        class_1309 entity,
        int amplifier,
        class_1297.class_5529 reason,
        Operation<Void> original)
    {
        // The previous value is saved and then restored in the finally block. This means a nested
        // call on the same thread sees its own entity, and an exception cannot leave a stale
        // entity bound. When nothing was bound before, remove() clears the slot rather than
        // storing null.
        class_1309 previous = griefPrevention$weavingSource.get();
        griefPrevention$weavingSource.set(entity);
        try
        {
            original.call(level, entity, amplifier, reason);
        }
        finally
        {
            if (previous == null) griefPrevention$weavingSource.remove();
            else griefPrevention$weavingSource.set(previous);
        }
    }

    @WrapOperation(method = "method_58628", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3218;method_8652(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;I)Z"), require = 0)
    @Group(name = "griefPrevention$weavingPlacement", min = 1, max = 1)
    private boolean griefPrevention$protectEachWeb(
        class_3218 level,
        class_2338 position,
        class_2680 state,
        int flags,
        Operation<Boolean> original)
    {
        // Because of the short-circuit, a refused position skips the original write entirely and
        // reports false. When method_58628 runs outside method_58617, the check receives null as
        // the source.
        return FabricWorldProtection.mayPlaceWeavingWeb(level, position, griefPrevention$weavingSource.get()) &&
            original.call(level, position, state, flags);
    }

    @WrapOperation(method = "method_58628", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3218;method_8501(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;)Z"), require = 0)
    @Group(name = "griefPrevention$weavingPlacement", min = 1, max = 1)
    private boolean griefPrevention$protectEachWebAndUpdate(
        class_3218 level,
        class_2338 position,
        class_2680 state,
        Operation<Boolean> original)
    {
        return FabricWorldProtection.mayPlaceWeavingWeb(level, position, griefPrevention$weavingSource.get()) &&
            original.call(level, position, state);
    }
}
