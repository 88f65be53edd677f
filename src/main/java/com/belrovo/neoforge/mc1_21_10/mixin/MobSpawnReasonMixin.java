/*
 * Records why each mob is spawned by passing the spawn reason's enum name to FabricWorldProtection
 * at the start of finalizeSpawn.
 */
package com.belrovo.neoforge.mc1_21_10.mixin;

import com.belrovo.neoforge.mc1_21_10.FabricWorldProtection;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Mob.class)
abstract class MobSpawnReasonMixin {

    @Inject(method = "finalizeSpawn", at = @At("HEAD"))
    private void griefPrevention$reason(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            EntitySpawnReason reason,
            SpawnGroupData data,
            CallbackInfoReturnable<SpawnGroupData> callback
    ) {
        // The injection is not cancellable, so spawning always continues and only the record is
        // kept. The name is a constant's string, such as NATURAL or SPAWNER.
        FabricWorldProtection.rememberSpawnReason((Mob) (Object) this, reason.name());
    }
}
