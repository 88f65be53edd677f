/*
 * Exposes Display.BlockDisplay's protected block-state setter to callers that cast a block display
 * to this interface.
 */
package com.belrovo.fabric.mc26_1.mixin;

import net.minecraft.world.entity.Display;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Public access to {@link Display.BlockDisplay}'s block-state setter.
 */
@Mixin(Display.BlockDisplay.class)
public interface BlockDisplayAccessor {

    /**
     * Mixin generates the body, which forwards straight to the target's setBlockState.
     */
    @Invoker("setBlockState")
    void griefPrevention$setBlockState(BlockState state);
}
