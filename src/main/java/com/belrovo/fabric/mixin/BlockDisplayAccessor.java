/*
 * Casting a class_8113.class_8115 instance to this interface lets callers invoke its method_48883
 * through griefPrevention$setBlockState, passing the state straight through.
 */
package com.belrovo.fabric.mixin;

import net.minecraft.class_2680;
import net.minecraft.class_8113;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes the block display's block state setter. */
@Mixin(class_8113.class_8115.class)
public interface BlockDisplayAccessor {
    @Invoker("method_48883")
    void griefPrevention$setBlockState(class_2680 state);
}
