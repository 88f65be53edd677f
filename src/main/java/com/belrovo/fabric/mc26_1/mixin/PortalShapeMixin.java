/*
 * Checks every portal shape the game finds before the caller can use it. Once findPortalShape
 * returns, the code lists each interior block of the shape. It then asks
 * FabricWorldProtection.mayCreatePortal whether a portal may be made there, passing the actor of
 * the current FabricMutationContext. If the check refuses, the result becomes an empty Optional,
 * so callers see no portal. The shadowed fields are read by casting the returned shape to this
 * mixin type.
 */
package com.belrovo.fabric.mc26_1.mixin;

import com.belrovo.fabric.mc26_1.FabricMutationContext;
import com.belrovo.fabric.mc26_1.FabricWorldProtection;

import java.util.ArrayList;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.portal.PortalShape;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PortalShape.class)
abstract class PortalShapeMixin
{
    @Shadow
    @Final
    private BlockPos bottomLeft;

    @Shadow
    @Final
    private Direction rightDir;

    @Shadow
    @Final
    private int width;

    @Shadow
    @Final
    private int height;

    @Inject(method = "findPortalShape", at = @At("RETURN"), cancellable = true)
    private static void griefPrevention$portal(LevelAccessor levelAccessor, BlockPos lower, Predicate<PortalShape> filter, Direction.Axis preferredAxis, CallbackInfoReturnable<Optional<PortalShape>> callback)
    {
        // Only a shape that was found on a ServerLevel is checked; other levels and empty results
        // keep their original return value.
        if (!(levelAccessor instanceof ServerLevel level) || callback.getReturnValue().isEmpty()) return;
        PortalShapeMixin shape = (PortalShapeMixin) callback.getReturnValue().get();
        ArrayList<BlockPos> blocks = new ArrayList<>();
        // Columns run along rightDir from bottomLeft and rows run upward, so a shape of width 2
        // and height 3 gives 6 positions.
        for (int x = 0; x < shape.width; x++)
        {
            for (int y = 0; y < shape.height; y++) blocks.add(shape.bottomLeft.relative(shape.rightDir, x).above(y));
        }
        FabricMutationContext.Context context = FabricMutationContext.current();
        // When no FabricMutationContext is active, the actor passed on is null.
        if (!FabricWorldProtection.mayCreatePortal(level, blocks, context == null ? null : context.actor()))
            callback.setReturnValue(Optional.empty());
    }
}
