/*
 * Checks each portal shape found on a server level and hides it when FabricWorldProtection refuses
 * a portal over its interior. The injection runs when findPortalShape returns. It reads the
 * frame's bottom corner, direction and size through shadowed fields and lists every inner block
 * position. The actor comes from the current FabricMutationContext, such as the traveler set by
 * NetherPortalTravelMixin.
 */
package com.belrovo.neoforge.mc1_21_10.mixin;

import com.belrovo.neoforge.mc1_21_10.FabricMutationContext;
import com.belrovo.neoforge.mc1_21_10.FabricWorldProtection;

import java.util.ArrayList;
import java.util.List;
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
    private static void griefPrevention$portal(
            LevelAccessor level,
            BlockPos position,
            Predicate<PortalShape> predicate,
            Direction.Axis axis,
            CallbackInfoReturnable<Optional<PortalShape>> callback
    ) {
        // Non-server levels and failed searches pass through untouched. The isEmpty test also
        // keeps get() below from throwing.
        if (!(level instanceof ServerLevel serverLevel) || callback.getReturnValue().isEmpty()) {
            return;
        }

        // Casting the found shape through Object lets this static method read the shadowed
        // instance fields of that shape.
        PortalShapeMixin shape = (PortalShapeMixin) (Object) callback.getReturnValue().get();
        // Every block inside the portal frame.
        List<BlockPos> positions = new ArrayList<>();
        for (int x = 0; x < shape.width; x++) {
            for (int y = 0; y < shape.height; y++) {
                // Example: width 2 and height 3 give six positions, two columns stepping along
                // rightDir from bottomLeft, each with three rows going up.
                positions.add(shape.bottomLeft.relative(shape.rightDir, x).above(y));
            }
        }

        FabricMutationContext.Context context = FabricMutationContext.current();
        // When no context is current, the actor passed is null.
        if (!FabricWorldProtection.mayCreatePortal(serverLevel, positions, context == null ? null : context.actor())) {
            // An empty result makes the caller see no portal shape, as if no frame had been found.
            callback.setReturnValue(Optional.empty());
        }
    }
}
