/*
 * Ties cobwebs placed by the Weaving effect to the entity whose removal led to them. Each
 * placement goes ahead only when FabricWorldProtection.mayPlaceWeavingWeb approves. onMobRemoved
 * stores the entity in a thread-local for the length of its call. The setBlock wrappers inside
 * spawnCobwebsRandomlyAround read it back, and the group demands that exactly one of the two
 * wrappers applies.
 */
package com.belrovo.fabric.mc26_1.mixin;

import com.belrovo.fabric.mc26_1.FabricWorldProtection;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Group;

/** Protects every individual web placed by Weaving's inline area mutations. */
@Mixin(targets = "net.minecraft.world.effect.WeavingMobEffect")
abstract class WeavingMobEffectMixin
{
    /**
     * Holds the source entity on the current thread only while onMobRemoved runs. Outside that
     * call, get() returns null.
     */
    @Unique
    private final ThreadLocal<LivingEntity> griefPrevention$weavingSource = new ThreadLocal<>();

    /** Remembers the removed entity so each web it spawns can be attributed to it. */
    @WrapMethod(method = "onMobRemoved")
    private void griefPrevention$rememberDyingEntity(ServerLevel level, LivingEntity entity, int amplifier, Entity.RemovalReason reason, Operation<Void> original)
    {
        // Saving the previous value and restoring it afterwards keeps an outer call's source
        // correct if onMobRemoved runs again on this thread during the wrapped call.
        LivingEntity previous = griefPrevention$weavingSource.get();
        griefPrevention$weavingSource.set(entity);
        try
        {
            original.call(level, entity, amplifier, reason);
        }
        finally
        {
            // Restoring in finally means an exception from the wrapped call cannot leave this
            // entity stored. remove() clears the slot when nothing was stored before.
            if (previous == null) griefPrevention$weavingSource.remove();
            else griefPrevention$weavingSource.set(previous);
        }
    }

    @WrapOperation(
            method = "spawnCobwebsRandomlyAround",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;I)Z"),
            require = 0
    )
    @Group(name = "griefPrevention$weavingPlacement", min = 1, max = 1)
    private boolean griefPrevention$protectEachWeb(ServerLevel level, BlockPos position, BlockState state, int updateFlags, Operation<Boolean> original)
    {
        // The check runs first and short-circuits, so a refused web never reaches setBlock and
        // this wrapper returns false as the placement result. The source passed is null when this
        // runs outside onMobRemoved.
        return FabricWorldProtection.mayPlaceWeavingWeb(level, position, griefPrevention$weavingSource.get())
                && original.call(level, position, state, updateFlags);
    }

    @WrapOperation(
            method = "spawnCobwebsRandomlyAround",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;setBlockAndUpdate(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;)Z"),
            require = 0
    )
    @Group(name = "griefPrevention$weavingPlacement", min = 1, max = 1)
    private boolean griefPrevention$protectEachWebAndUpdate(ServerLevel level, BlockPos position, BlockState state, Operation<Boolean> original)
    {
        // Same gate as for the three-argument setBlock. With require = 0 on each wrapper, either
        // one may find no target, while the group's min and max of 1 still demand that exactly one
        // matches.
        return FabricWorldProtection.mayPlaceWeavingWeb(level, position, griefPrevention$weavingSource.get())
                && original.call(level, position, state);
    }
}
