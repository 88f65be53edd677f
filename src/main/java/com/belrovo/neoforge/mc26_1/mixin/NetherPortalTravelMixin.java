/*
 * Wraps the nether portal's destination lookup so that any world change it makes runs inside a
 * FabricMutationContext whose actor is the travelling entity. The TeleportTransition result is
 * passed back unchanged.
 */
package com.belrovo.neoforge.mc26_1.mixin;

import com.belrovo.neoforge.mc26_1.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.portal.TeleportTransition;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Frames nether portal destination lookup with the entity currently
 * traversing the portal.
 */
@Mixin(NetherPortalBlock.class)
abstract class NetherPortalTravelMixin {

    @WrapMethod(method = "getPortalDestination")
    private TeleportTransition griefPrevention$traveler(
            ServerLevel level,
            Entity entity,
            BlockPos portalEntrancePos,
            Operation<TeleportTransition> original
    ) {
        // No position is given; this is the only Context shown whose first flag is true, while the
        // growth and item wrappers pass false.
        return FabricMutationContext.during(
                new FabricMutationContext.Context(null, entity, true, false, false, false),
                () -> original.call(level, entity, portalEntrancePos)
        );
    }
}
