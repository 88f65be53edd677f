/*
 * Wraps the random-teleport call inside method_62866 of class_10138 and lets
 * FabricWorldProtection.mayChorusLand decide the reported result. There are four wrappers, one for
 * each call signature the method may contain. Each wrapper sets require = 0, and all four share
 * the group griefPrevention$chorus with min = 1 and max = 1. Together these settings demand that
 * exactly one wrapper injects. Every wrapper follows the same steps: record the entity's position,
 * perform the original teleport, then pass the old position to the protection check.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricWorldProtection;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.class_10138;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_6862;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Group;

@Mixin(class_10138.class)
abstract class TeleportRandomlyConsumeEffectMixin
{
    /**
     * This wrapper matches the plain method_6082(DDDZ) form. The two-argument class_6862 and
     * class_1799 variants below use remap = false, so their target names are looked up exactly as
     * written.
     */
    @WrapOperation(method = "method_62866", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1309;method_6082(DDDZ)Z"), require = 0)
    @Group(name = "griefPrevention$chorus", min = 1, max = 1)
    private boolean griefPrevention$keepChorusOutOfClaims(
        class_1309 entity,
        double x,
        double y,
        double z,
        boolean blockParticles,
        Operation<Boolean> original)
    {
        // The coordinates must be read before the original call, because the teleport moves the
        // entity. For example, an entity at (10, 64, -3) sent to (40, 70, 12) still hands (10, 64,
        // -3) to the check, even though it already stands at the destination.
        double previousX = entity.method_23317();
        double previousY = entity.method_23318();
        double previousZ = entity.method_23321();

        // A failed teleport returns false without consulting protection. A successful one returns
        // whatever mayChorusLand answers, so a move that did happen can still be reported as
        // false.
        if (!original.call(entity, x, y, z, blockParticles)) return false;
        return FabricWorldProtection.mayChorusLand(entity, previousX, previousY, previousZ);
    }

    @WrapOperation(method = "method_62866", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1309;randomTeleport(DDDZLnet/minecraft/class_6862;)Z", remap = false), require = 0)
    @Group(name = "griefPrevention$chorus", min = 1, max = 1)
    private boolean griefPrevention$keepChorusOutOfClaimsAvoiding(
        class_1309 entity,
        double x,
        double y,
        double z,
        boolean blockParticles,
        class_6862<?> avoidanceTag,
        Operation<Boolean> original)
    {
        double previousX = entity.method_23317();
        double previousY = entity.method_23318();
        double previousZ = entity.method_23321();

        // Identical to the first wrapper, except that the avoidance tag is forwarded to the
        // original call unchanged.
        if (!original.call(entity, x, y, z, blockParticles, avoidanceTag)) return false;
        return FabricWorldProtection.mayChorusLand(entity, previousX, previousY, previousZ);
    }

    @WrapOperation(method = "method_62866", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1309;randomTeleport(DDDZLnet/minecraft/class_1799;)Z", remap = false), require = 0)
    @Group(name = "griefPrevention$chorus", min = 1, max = 1)
    private boolean griefPrevention$keepChorusOutOfClaimsNeoForge(
        class_1309 entity,
        double x,
        double y,
        double z,
        boolean blockParticles,
        class_1799 effectStack,
        Operation<Boolean> original)
    {
        double previousX = entity.method_23317();
        double previousY = entity.method_23318();
        double previousZ = entity.method_23321();

        // Identical to the first wrapper, except that the class_1799 stack is forwarded to the
        // original call unchanged.
        if (!original.call(entity, x, y, z, blockParticles, effectStack)) return false;
        return FabricWorldProtection.mayChorusLand(entity, previousX, previousY, previousZ);
    }

    @WrapOperation(method = "method_62866", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1309;randomTeleport(DDDZLnet/minecraft/class_6862;Lnet/minecraft/class_1799;)Z", remap = false), require = 0)
    @Group(name = "griefPrevention$chorus", min = 1, max = 1)
    private boolean griefPrevention$keepChorusOutOfClaimsNeoForgeAvoiding(
        class_1309 entity,
        double x,
        double y,
        double z,
        boolean blockParticles,
        class_6862<?> avoidanceTag,
        class_1799 effectStack,
        Operation<Boolean> original)
    {
        double previousX = entity.method_23317();
        double previousY = entity.method_23318();
        double previousZ = entity.method_23321();

        // Forwards both the avoidance tag and the stack, in the order the target signature
        // declares them.
        if (!original.call(entity, x, y, z, blockParticles, avoidanceTag, effectStack)) return false;
        return FabricWorldProtection.mayChorusLand(entity, previousX, previousY, previousZ);
    }
}
