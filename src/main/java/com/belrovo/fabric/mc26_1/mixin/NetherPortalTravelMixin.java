/*
 * Runs the nether portal's destination lookup inside a FabricMutationContext whose actor is the
 * traveling entity, so protection checks reached during the lookup can see who is traveling.
 */
package com.belrovo.fabric.mc26_1.mixin;

import com.belrovo.fabric.mc26_1.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.portal.TeleportTransition;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Names the traveler while a portal destination is computed.
 */
@Mixin(NetherPortalBlock.class)
abstract class NetherPortalTravelMixin {

    @WrapMethod(method = "getPortalDestination")
    private TeleportTransition griefPrevention$traveler(
        ServerLevel level,
        Entity traveler,
        BlockPos restrictedPos,
        Operation<TeleportTransition> operation
    ) {
        // The position is left null and the third constructor flag is true, unlike the growth and
        // item-use wrappers; the wrapped call's result is returned unchanged.
        return FabricMutationContext.during(
            new FabricMutationContext.Context(null, traveler, true, false, false, false),
            () -> operation.call(level, traveler, restrictedPos)
        );
    }
}
