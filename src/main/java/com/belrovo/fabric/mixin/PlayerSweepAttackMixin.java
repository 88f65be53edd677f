/*
 * Gates the damage and the method_6005 call applied to each entity hit by a player's sweep. Three
 * damage wrappers share the group griefPrevention$sweep, and the group requires exactly one of
 * them to apply. Each is optional on its own through require = 0, so whichever target exists in
 * the loaded game code is used. Each asks FabricWorldProtection.mayDamage before letting the
 * damage call run. A fourth wrapper sits outside the group and skips method_6005 on an entity
 * unless mayAttack allows this player.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricWorldProtection;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Group;

/**
 * Guards entities hit by a sweep attack on both the Fabric and the NeoForge code paths.
 */
@Mixin(class_1657.class)
abstract class PlayerSweepAttackMixin {

    /**
     * Wraps the two-argument method_64419 form, which has no level parameter, so the level is read
     * from the entity through EntityAccessor.
     */
    @WrapOperation(
        method = "method_7324",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_1309;method_64419(Lnet/minecraft/class_1282;F)V"
        ),
        require = 0
    )
    @Group(name = "griefPrevention$sweep", min = 1, max = 1)
    private void griefPrevention$protectSweptEntities(
        class_1309 entity,
        class_1282 source,
        float amount,
        Operation<Void> original
    ) {
        // When denied, the void call is skipped entirely and nothing else has to be substituted.
        if (FabricWorldProtection.mayDamage(entity, ((EntityAccessor) entity).griefPrevention$getLevel(), source)) {
            original.call(entity, source, amount);
        }
    }

    /**
     * Covers the level-taking method_64397 call, looked up in either method_7324 or method_7263.
     */
    @WrapOperation(
        method = {"method_7324", "method_7263"},
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_1309;method_64397(Lnet/minecraft/class_3218;Lnet/minecraft/class_1282;F)Z"
        ),
        require = 0
    )
    @Group(name = "griefPrevention$sweep", min = 1, max = 1)
    private boolean griefPrevention$protectSweptEntitiesOnTheServer(
        class_1309 entity,
        class_3218 level,
        class_1282 source,
        float amount,
        Operation<Boolean> original
    ) {
        // mayDamage runs first, so a denied entity is never passed to the original call and false
        // is returned in its place.
        return FabricWorldProtection.mayDamage(entity, level, source)
            && original.call(entity, level, source, amount);
    }

    /**
     * The same check under the method name doSweepAttack. Matching uses remap = false, so the
     * descriptor in the method string is used exactly as written.
     */
    @WrapOperation(
        method = "doSweepAttack(Lnet/minecraft/world/entity/Entity;FLnet/minecraft/world/damagesource/DamageSource;FLnet/minecraft/world/phys/AABB;)V",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_1309;method_64397(Lnet/minecraft/class_3218;Lnet/minecraft/class_1282;F)Z",
            remap = false
        ),
        remap = false,
        require = 0
    )
    @Group(name = "griefPrevention$sweep", min = 1, max = 1)
    private boolean griefPrevention$protectSweptEntitiesOnNeoForge(
        class_1309 entity,
        class_3218 level,
        class_1282 source,
        float amount,
        Operation<Boolean> original
    ) {
        return FabricWorldProtection.mayDamage(entity, level, source)
            && original.call(entity, level, source, amount);
    }

    /**
     * This wrapper is outside the group and optional, so a missing target leaves this call
     * unwrapped without affecting the damage wrappers.
     */
    @WrapOperation(
        method = "method_7324",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_1309;method_6005(DDD)V"
        ),
        require = 0
    )
    private void griefPrevention$keepSweptEntitiesInPlace(
        class_1309 entity,
        double horizontal,
        double x,
        double z,
        Operation<Void> original
    ) {
        // This check is made against the attacking player, which is this instance cast through
        // Object, not against a damage source. When it is denied, method_6005 is simply not called
        // for that entity.
        if (FabricWorldProtection.mayAttack(
            entity,
            ((EntityAccessor) entity).griefPrevention$getLevel(),
            (class_1657) (Object) this
        )) {
            original.call(entity, horizontal, x, z);
        }
    }
}
