/*
 * Exposes the block display's setBlockState through an invoker, so code outside the class can
 * change the block state it shows.
 */
package com.belrovo.neoforge.mc1_21_10.mixin;

import net.minecraft.world.entity.Display;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Display.BlockDisplay.class)
public interface BlockDisplayAccessor {

    @Invoker("setBlockState")
    void griefPrevention$setBlockState(BlockState value);
}
