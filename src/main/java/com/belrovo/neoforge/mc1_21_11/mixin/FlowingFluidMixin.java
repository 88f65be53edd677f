/*
 * Hooks the start of FlowingFluid's spreadTo so that FabricWorldProtection.mayFlow decides each
 * spread into pos, given the level, the flow direction and the fluid state. When it refuses, the
 * callback is cancelled and the game's own spread code never runs for that target.
 */
package com.belrovo.neoforge.mc1_21_11.mixin;

import com.belrovo.neoforge.mc1_21_11.FabricWorldProtection;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps flowing fluids from spreading where they may not flow.
 */
@Mixin(FlowingFluid.class)
abstract class FlowingFluidMixin
{
    /** Cancelling at HEAD skips only this one spread step into pos. */
    @Inject(method = "spreadTo", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$keepFluidsOutOfClaims(LevelAccessor level, BlockPos pos, BlockState state,
        Direction direction, FluidState fluidState, CallbackInfo callback)
    {
        if (!FabricWorldProtection.mayFlow(level, pos, direction, fluidState))
        {
            callback.cancel();
        }
    }
}
