/*
 * Adds a claim check to the resolve call made inside moveBlocks of PistonBaseBlock: the resolver's
 * answer is kept only when FabricWorldProtection.mayMovePiston also allows the move. The level,
 * position, facing and extending flag are moveBlocks' own parameters.
 */
package com.belrovo.neoforge.mc1_21_11.mixin;

import com.belrovo.neoforge.mc1_21_11.FabricWorldProtection;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonStructureResolver;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(PistonBaseBlock.class)
abstract class PistonBaseBlockMixin {

    @WrapOperation(
        method = "moveBlocks",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/level/block/piston/PistonStructureResolver;resolve()Z"
        )
    )
    private boolean griefPrevention$keepPistonsInsideClaims(
        PistonStructureResolver resolver,
        Operation<Boolean> original,
        @Local(argsOnly = true) Level level,
        @Local(argsOnly = true) BlockPos pos,
        @Local(argsOnly = true) Direction facing,
        @Local(argsOnly = true) boolean extending
    ) {
        // The resolver knows its blocks only once the original call has returned true.
        return original.call(resolver)
            && FabricWorldProtection.mayMovePiston(
                level,
                pos,
                facing,
                extending,
                resolver.getPushDirection(),
                resolver.getToPush(),
                resolver.getToDestroy()
            );
    }
}
