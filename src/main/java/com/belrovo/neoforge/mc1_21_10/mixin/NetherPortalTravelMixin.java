/*
 * Runs the nether portal's destination lookup inside a FabricMutationContext whose actor is the
 * traveling entity. If findPortalShape runs during the lookup, PortalShapeMixin takes that actor
 * from the context, so the frame is judged against the traveler.
 */
package com.belrovo.neoforge.mc1_21_10.mixin;

import com.belrovo.neoforge.mc1_21_10.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.portal.TeleportTransition;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(NetherPortalBlock.class)
abstract class NetherPortalTravelMixin {

    @WrapMethod(method = "getPortalDestination")
    private TeleportTransition griefPrevention$traveler(
            ServerLevel level,
            Entity traveler,
            BlockPos portalPosition,
            Operation<TeleportTransition> original
    ) {
        // This context has no position, and its first flag is true, which holds in no other
        // context shown here. The destination transition is returned unchanged.
        return FabricMutationContext.during(
                new FabricMutationContext.Context(null, traveler, true, false, false, false),
                () -> original.call(level, traveler, portalPosition)
        );
    }
}
