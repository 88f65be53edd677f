/*
 * Limits what a class_9892 explosion affects in two ways. Entity damage is gated per entity by
 * FabricWorldProtection.mayExplosionDamage, through one of two wrappers in the group
 * griefPrevention$explosionHurt, exactly one of which must apply. The list of affected block
 * positions is replaced as it is stored by the result of
 * FabricExplosionProtection.filterAffectedBlocks. That filter receives the level, the optional
 * source entity and the class_4179 value from shadowed fields.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricExplosionProtection;
import com.belrovo.fabric.FabricWorldProtection;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1927;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_9892;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Group;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_9892.class)
abstract class ServerExplosionMixin {
    /**
     * These shadowed final fields give the block filter the explosion's level, a source entity
     * that may be null, and its class_4179 value.
     */
    @Shadow
    @Final
    private class_3218 field_52622;

    @Shadow
    @Final
    @Nullable
    private class_1297 field_52624;

    @Shadow
    @Final
    private class_1927.class_4179 field_52621;

    // Every entity harmed by the explosion is checked on its own at the damage call site.
    @WrapOperation(
        method = "method_61741",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_1297;method_64397(Lnet/minecraft/class_3218;Lnet/minecraft/class_1282;F)Z"
        ),
        require = 0
    )
    @Group(name = "griefPrevention$explosionHurt", min = 1, max = 1)
    private boolean griefPrevention$protectClaimedEntities(
        class_1297 entity,
        class_3218 level,
        class_1282 source,
        float damage,
        Operation<Boolean> original
    ) {
        // The check runs before the original call, so a protected entity is never hit and false
        // stands in for the result.
        return FabricWorldProtection.mayExplosionDamage(level, entity) && original.call(entity, level, source, damage);
    }

    /**
     * The same wrapper for the method name hurtEntities, matched with remap = false so the given
     * descriptor is used as written.
     */
    @WrapOperation(
        method = "hurtEntities(Ljava/util/List;)V",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_1297;method_64397(Lnet/minecraft/class_3218;Lnet/minecraft/class_1282;F)Z",
            remap = false
        ),
        remap = false,
        require = 0
    )
    @Group(name = "griefPrevention$explosionHurt", min = 1, max = 1)
    private boolean griefPrevention$protectClaimedEntitiesNeoForge(
        class_1297 entity,
        class_3218 level,
        class_1282 source,
        float damage,
        Operation<Boolean> original
    ) {
        // Identical logic to the other group member, so entity protection does not depend on which
        // target applied.
        return FabricWorldProtection.mayExplosionDamage(level, entity) && original.call(entity, level, source, damage);
    }

    /**
     * STORE with ordinal = 0 modifies the first List<class_2338> local at the moment it is
     * assigned. Everything after that point in method_61737 works on the filtered list.
     */
    @ModifyVariable(method = "method_61737", at = @At("STORE"), ordinal = 0)
    private List<class_2338> griefPrevention$filterAffectedBlocks(List<class_2338> affectedBlocks) {
        // field_52624 may be null, so filterAffectedBlocks is handed a possibly missing source.
        return FabricExplosionProtection.filterAffectedBlocks(field_52622, field_52624, field_52621, affectedBlocks);
    }
}
