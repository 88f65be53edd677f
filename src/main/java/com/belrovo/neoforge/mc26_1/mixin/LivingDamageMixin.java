package com.belrovo.neoforge.mc26_1.mixin;

import com.belrovo.neoforge.mc26_1.FabricWorldProtection;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Vetoes damage against living entities when protection disallows it.
 *
 * <p>When damage should be blocked, returns {@code false} from
 * {@link LivingEntity#hurtServer} without invoking the original method.
 */
@Mixin(LivingEntity.class)
abstract class LivingDamageMixin {

    /**
     * Runs before the original body, so a refused hit changes nothing; subclasses overriding
     * hurtServer without calling super skip this check.
     */
    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void griefPrevention$damage(ServerLevel level,
                                        DamageSource source,
                                        float amount,
                                        CallbackInfoReturnable<Boolean> cir) {
        if (!FabricWorldProtection.mayDamage((LivingEntity) (Object) this, level, source)) {
            cir.setReturnValue(false);
        }
    }
}
