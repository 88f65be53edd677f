/*
 * Exposes Display.BlockDisplay's setBlockState through a Mixin invoker, so code can set the shown
 * block state on a block display cast to this interface.
 */
package com.belrovo.neoforge.mc1_21_11.mixin;

import net.minecraft.world.entity.Display;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Display.BlockDisplay.class)
public interface BlockDisplayAccessor
{
    @Invoker("setBlockState")
    void griefPrevention$setBlockState(BlockState state);
}
