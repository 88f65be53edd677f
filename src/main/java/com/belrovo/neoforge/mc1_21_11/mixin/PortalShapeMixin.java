/*
 * Vetoes nether portal shapes on the server after findPortalShape has found one. It lists each
 * block position inside the shape from the shadowed bottomLeft, rightDir, width and height. It
 * then asks FabricWorldProtection.mayCreatePortal about those positions and about the actor of the
 * current FabricMutationContext, if one is active. A refusal replaces the result with an empty
 * Optional, so callers act as if no valid portal was found.
 */
package com.belrovo.neoforge.mc1_21_11.mixin;

import com.belrovo.neoforge.mc1_21_11.FabricMutationContext;
import com.belrovo.neoforge.mc1_21_11.FabricWorldProtection;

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
    /**
     * These four fields are shadowed so the returned shape's geometry can be read after casting it
     * to this mixin class.
     */
    @Shadow @Final private BlockPos bottomLeft;
    @Shadow @Final private Direction rightDir;
    @Shadow @Final private int width;
    @Shadow @Final private int height;

    @Inject(method = "findPortalShape", at = @At("RETURN"), cancellable = true)
    private static void griefPrevention$portal(LevelAccessor level, BlockPos pos,
            Predicate<PortalShape> predicate, Direction.Axis axis,
            CallbackInfoReturnable<Optional<PortalShape>> cir)
    {
        // Non-server levels and searches that found nothing are left as they are.
        if (!(level instanceof ServerLevel server)
                || cir.getReturnValue().isEmpty()) {
            return;
        }

        // The found shape is this mixin at runtime, which exposes its shadowed fields
        PortalShapeMixin shape = (PortalShapeMixin) (Object) cir.getReturnValue().get();
        // Example: width 2 and height 3 give six positions, columns 0 and 1 along rightDir from
        // bottomLeft, each with rows 0 to 2 going up.
        ArrayList<BlockPos> blocks = new ArrayList<>();
        for (int x = 0; x < shape.width; x++) {
            for (int y = 0; y < shape.height; y++) {
                blocks.add(shape.bottomLeft.relative(shape.rightDir, x).above(y));
            }
        }
        // When no mutation context is active, the actor passed is null.
        FabricMutationContext.Context context = FabricMutationContext.current();
        if (!FabricWorldProtection.mayCreatePortal(server, blocks,
                context == null ? null : context.actor())) {
            cir.setReturnValue(Optional.empty());
        }
    }
}
