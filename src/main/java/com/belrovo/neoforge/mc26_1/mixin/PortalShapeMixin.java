/*
 * After the vanilla portal shape search finds a shape in a server level, this collects every
 * interior position of the frame and asks world protection whether a portal may be created there.
 * The actor comes from the current mutation context. A refusal swaps the result for an empty
 * Optional, so the portal counts as not found.
 */
package com.belrovo.neoforge.mc26_1.mixin;

import com.belrovo.neoforge.mc26_1.FabricMutationContext;
import com.belrovo.neoforge.mc26_1.FabricWorldProtection;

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
abstract class PortalShapeMixin {

    /**
     * Shadowed geometry of the found shape: the lower-left interior corner, the horizontal step
     * direction, and the interior width and height in blocks.
     */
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
    private static void griefPrevention$portal(LevelAccessor level, BlockPos pos, Predicate<PortalShape> predicate,
                                               Direction.Axis axis, CallbackInfoReturnable<Optional<PortalShape>> cir) {
        // Client-side levels, and searches that found no shape, are left unchanged.
        if (!(level instanceof ServerLevel serverLevel) || cir.getReturnValue().isEmpty()) return;
        // Mixin merges this class into PortalShape, so the found shape exposes the shadowed fields.
        PortalShapeMixin shape = (PortalShapeMixin) (Object) cir.getReturnValue().get();
        ArrayList<BlockPos> blocks = new ArrayList<>();
        // Each column x steps along rightDir and each row y steps up from bottomLeft. A 2-wide,
        // 3-high portal therefore yields six positions, x in 0..1 and y in 0..2.
        for (int x = 0; x < shape.width; x++)
            for (int y = 0; y < shape.height; y++)
                blocks.add(shape.bottomLeft.relative(shape.rightDir, x).above(y));
        FabricMutationContext.Context context = FabricMutationContext.current();
        // When no mutation context is active, a null actor is passed to the check.
        if (!FabricWorldProtection.mayCreatePortal(serverLevel, blocks, context == null ? null : context.actor()))
            cir.setReturnValue(Optional.empty());
    }
}
