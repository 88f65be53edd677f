/*
 * Limits the cobwebs the weaving effect spawns when an affected mob is removed. The removal is
 * wrapped to remember the dying entity in a thread-local. Each block placement inside the cobweb
 * spreading method then asks protection whether a web may go at that position for that entity, and
 * refused positions are skipped. Two placement call forms are covered, grouped so exactly one must
 * match.
 */
package com.belrovo.neoforge.mc26_1.mixin;

import com.belrovo.neoforge.mc26_1.FabricWorldProtection;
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

    // Entity whose removal is currently spawning cobwebs, consulted by the placement checks below.
    @Unique
    private final ThreadLocal<LivingEntity> griefPrevention$weavingSource = new ThreadLocal<>();

    @WrapMethod(method = "onMobRemoved")
    private void griefPrevention$rememberDyingEntity(ServerLevel level, LivingEntity entity, int amplifier,
                                                     Entity.RemovalReason reason, Operation<Void> original) {
        // Saving the previous value keeps a nested removal on the same thread from losing the
        // outer entity. For example, if removing A triggers removing B, B is the source until its
        // call ends, and then A is restored.
        LivingEntity previous = griefPrevention$weavingSource.get();
        griefPrevention$weavingSource.set(entity);
        try {
            original.call(level, entity, amplifier, reason);
        } finally {
            // With no outer entity, the value is removed rather than set to null, so no stale
            // entry stays on the thread. The finally block also restores state when the original
            // call throws.
            if (previous == null) griefPrevention$weavingSource.remove();
            else griefPrevention$weavingSource.set(previous);
        }
    }

    /**
     * require = 0 lets this wrapper match nothing on its own. The group's min 1 and max 1 instead
     * demand that exactly one of the two placement wrappers applies.
     */
    @WrapOperation(method = "spawnCobwebsRandomlyAround",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/server/level/ServerLevel;setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;I)Z"),
            require = 0)
    @Group(name = "griefPrevention$weavingPlacement", min = 1, max = 1)
    private boolean griefPrevention$protectEachWeb(ServerLevel level, BlockPos pos, BlockState state, int flags,
                                                   Operation<Boolean> original) {
        // When protection refuses, setBlock is never called and false is returned, just as if the
        // placement had failed.
        return FabricWorldProtection.mayPlaceWeavingWeb(level, pos, griefPrevention$weavingSource.get())
                && original.call(level, pos, state, flags);
    }

    @WrapOperation(method = "spawnCobwebsRandomlyAround",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/server/level/ServerLevel;setBlockAndUpdate(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;)Z"),
            require = 0)
    @Group(name = "griefPrevention$weavingPlacement", min = 1, max = 1)
    private boolean griefPrevention$protectEachWebAndUpdate(ServerLevel level, BlockPos pos, BlockState state,
                                                            Operation<Boolean> original) {
        // Same rule for the two-argument form: a refused position skips setBlockAndUpdate and
        // reports false.
        return FabricWorldProtection.mayPlaceWeavingWeb(level, pos, griefPrevention$weavingSource.get())
                && original.call(level, pos, state);
    }
}
