/*
 * Hands each mob's spawn reason to FabricWorldProtection at the start of finalizeSpawn, without
 * changing the spawn itself.
 */
package com.belrovo.fabric.mc26_1.mixin;

import com.belrovo.fabric.mc26_1.FabricWorldProtection;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Records the vanilla spawn reason of each mob as its spawn is finalized.
 */
@Mixin(Mob.class)
abstract class MobSpawnReasonMixin {

    @Inject(method = "finalizeSpawn", at = @At("HEAD"))
    private void griefPrevention$reason(
        ServerLevelAccessor level,
        DifficultyInstance difficulty,
        EntitySpawnReason reason,
        SpawnGroupData spawnData,
        CallbackInfoReturnable<SpawnGroupData> returnable
    ) {
        // The reason is passed as its enum constant name, a String, so the receiver stores text
        // rather than the EntitySpawnReason type; the injection is not cancellable and returns
        // nothing, so finalizeSpawn continues as normal.
        FabricWorldProtection.rememberSpawnReason((Mob) (Object) this, reason.name());
    }
}
