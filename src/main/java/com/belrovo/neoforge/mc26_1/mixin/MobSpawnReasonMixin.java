/*
 * Hooks the start of Mob.finalizeSpawn to hand each mob and the name of its spawn reason to
 * FabricWorldProtection.rememberSpawnReason. The inject cannot cancel, so vanilla spawn setup
 * always continues afterwards.
 */
package com.belrovo.neoforge.mc26_1.mixin;

import com.belrovo.neoforge.mc26_1.FabricWorldProtection;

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
 * Records each mob's spawn reason when vanilla begins final spawn setup.
 */
@Mixin(Mob.class)
abstract class MobSpawnReasonMixin {

    @Inject(method = "finalizeSpawn", at = @At("HEAD"))
    private void griefPrevention$reason(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            EntitySpawnReason reason,
            SpawnGroupData data,
            CallbackInfoReturnable<SpawnGroupData> cir
    ) {
        // The enum constant's name() is passed as a plain string, for example NATURAL for a
        // natural spawn.
        FabricWorldProtection.rememberSpawnReason((Mob) (Object) this, reason.name());
    }
}
