package com.belrovo.neoforge.mc26_1.mixin;

import net.minecraft.world.entity.Display;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Public invoker exposing {@link Display.BlockDisplay#setBlockState(BlockState)}
 * so freshly-constructed instances can be populated from outside the class.
 */
@Mixin(Display.BlockDisplay.class)
public interface BlockDisplayAccessor {

    /**
     * Cast a Display.BlockDisplay to this interface to call the setter; the prefix keeps the added
     * name from clashing.
     */
    @Invoker("setBlockState")
    void griefPrevention$setBlockState(BlockState state);
}
