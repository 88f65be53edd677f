/*
 * Checks each cobweb the weaving effect tries to place when an affected mob is removed.
 * onMobRemoved stores the removed entity in a thread-local for the length of the call. Inside
 * spawnCobwebsRandomlyAround, the wrapped setBlock or setBlockAndUpdate call reads that entity and
 * asks FabricWorldProtection.mayPlaceWeavingWeb before each placement.
 */
package com.belrovo.neoforge.mc1_21_10.mixin;

import com.belrovo.neoforge.mc1_21_10.FabricWorldProtection;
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

@Mixin(targets = "net/minecraft/world/effect/WeavingMobEffect")
abstract class WeavingMobEffectMixin {
    // Entity whose removal is currently spawning cobwebs, used to check each web placement.
    @Unique
    private final ThreadLocal<LivingEntity> griefPrevention$weavingSource = new ThreadLocal<>();

    @WrapMethod(method = "onMobRemoved")
    private void griefPrevention$rememberDyingEntity(
            ServerLevel level,
            LivingEntity entity,
            int amplifier,
            Entity.RemovalReason reason,
            Operation<Void> original) {
        // The previous value is saved and restored in finally, so a nested removal on the same
        // thread, or an exception from the wrapped call, leaves the outer entity in place
        // afterwards. remove() is used when nothing was set before, so the thread does not keep
        // holding the entity.
        LivingEntity previous = griefPrevention$weavingSource.get();
        griefPrevention$weavingSource.set(entity);
        try {
            original.call(level, entity, amplifier, reason);
        } finally {
            if (previous == null) griefPrevention$weavingSource.remove();
            else griefPrevention$weavingSource.set(previous);
        }
    }

    /**
     * Each placement wrap has require = 0, while the shared group demands exactly one match. The
     * mixin therefore applies whichever setBlock variant the method calls, but fails if neither or
     * both are found.
     */
    @WrapOperation(
            method = "spawnCobwebsRandomlyAround",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;I)Z"),
            require = 0)
    @Group(name = "griefPrevention$weavingPlacement", min = 1, max = 1)
    private boolean griefPrevention$protectEachWeb(
            ServerLevel level, BlockPos pos, BlockState state, int flags, Operation<Boolean> original) {
        // && short-circuits, so a refused web is never set and false is returned for that position
        // only. The source is null when this runs outside onMobRemoved on this thread.
        return FabricWorldProtection.mayPlaceWeavingWeb(level, pos, griefPrevention$weavingSource.get())
                && original.call(level, pos, state, flags);
    }

    @WrapOperation(
            method = "spawnCobwebsRandomlyAround",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;setBlockAndUpdate(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;)Z"),
            require = 0)
    @Group(name = "griefPrevention$weavingPlacement", min = 1, max = 1)
    private boolean griefPrevention$protectEachWebAndUpdate(
            ServerLevel level, BlockPos pos, BlockState state, Operation<Boolean> original) {
        return FabricWorldProtection.mayPlaceWeavingWeb(level, pos, griefPrevention$weavingSource.get())
                && original.call(level, pos, state);
    }
}
