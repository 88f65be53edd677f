/*
 * Guards the cobwebs placed by the weaving effect when an affected mob is removed. onMobRemoved
 * records the removed entity in a thread-local for the length of its call. The two placement
 * wrappers in spawnCobwebsRandomlyAround read that entity and ask FabricWorldProtection whether
 * each web may be placed. The group requires exactly one of the two wrappers to apply, matching
 * whichever setBlock variant the target calls.
 */
package com.belrovo.neoforge.mc1_21_11.mixin;

import com.belrovo.neoforge.mc1_21_11.FabricWorldProtection;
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

@Mixin(targets = "net.minecraft.world.effect.WeavingMobEffect")
abstract class WeavingMobEffectMixin {
    /**
     * Per-thread storage, so removals running on different threads cannot see each other's entity.
     */
    @Unique
    private final ThreadLocal<LivingEntity> griefPrevention$weavingSource = new ThreadLocal<>();

    @WrapMethod(method = "onMobRemoved")
    private void griefPrevention$rememberDyingEntity(
            ServerLevel level,
            LivingEntity entity,
            int amplifier,
            Entity.RemovalReason reason,
            Operation<Void> original) {
        // The previous value is saved so a nested onMobRemoved call restores the outer entity
        // afterwards instead of wiping it.
        LivingEntity previous = griefPrevention$weavingSource.get();
        griefPrevention$weavingSource.set(entity);
        try {
            original.call(level, entity, amplifier, reason);
        } finally {
            // Calls remove rather than set(null) when nothing was stored before, so the thread
            // keeps no leftover entry after the outermost call.
            if (previous == null) {
                griefPrevention$weavingSource.remove();
            } else {
                griefPrevention$weavingSource.set(previous);
            }
        }
    }

    /**
     * require = 0 lets this injection find no target without failing. The group still demands that
     * one of the two wrappers applies.
     */
    @WrapOperation(
            method = "spawnCobwebsRandomlyAround",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/server/level/ServerLevel;setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;I)Z"),
            require = 0)
    @Group(name = "griefPrevention$weavingPlacement", min = 1, max = 1)
    private boolean griefPrevention$protectEachWeb(
            ServerLevel level,
            BlockPos pos,
            BlockState state,
            int flags,
            Operation<Boolean> original) {
        // The check runs first and short-circuits, so a refused position skips setBlock entirely
        // and reports false. The source is null when webs are spawned outside an onMobRemoved
        // call.
        return FabricWorldProtection.mayPlaceWeavingWeb(level, pos, griefPrevention$weavingSource.get())
                && original.call(level, pos, state, flags);
    }

    @WrapOperation(
            method = "spawnCobwebsRandomlyAround",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/server/level/ServerLevel;setBlockAndUpdate(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;)Z"),
            require = 0)
    @Group(name = "griefPrevention$weavingPlacement", min = 1, max = 1)
    private boolean griefPrevention$protectEachWebAndUpdate(
            ServerLevel level,
            BlockPos pos,
            BlockState state,
            Operation<Boolean> original) {
        // Same check for the variant that places with the default update flags.
        return FabricWorldProtection.mayPlaceWeavingWeb(level, pos, griefPrevention$weavingSource.get())
                && original.call(level, pos, state);
    }
}
