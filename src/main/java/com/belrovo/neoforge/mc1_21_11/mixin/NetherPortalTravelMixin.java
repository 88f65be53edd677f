/*
 * Wraps the nether portal destination lookup in a FabricMutationContext whose actor is the
 * travelling entity and whose first flag is set, so a portal shape found during the lookup,
 * checked in PortalShapeMixin, sees that entity as the actor.
 */
package com.belrovo.neoforge.mc1_21_11.mixin;

import com.belrovo.neoforge.mc1_21_11.FabricMutationContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.portal.TeleportTransition;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(NetherPortalBlock.class)
abstract class NetherPortalTravelMixin
{
    @WrapMethod(method = "getPortalDestination")
    private TeleportTransition griefPrevention$traveler(
            ServerLevel level, Entity entity, BlockPos pos,
            Operation<TeleportTransition> original)
    {
        // The destination is returned unchanged; only the context around the call is added.
        return FabricMutationContext.during(new FabricMutationContext.Context(
                null, entity, true, false, false, false),
                () -> original.call(level, entity, pos));
    }
}
