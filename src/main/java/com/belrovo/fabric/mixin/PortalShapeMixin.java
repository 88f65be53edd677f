/*
 * Checks a portal shape once method_30486 of class_2424 has returned one. It rebuilds every
 * position the shape covers from four shadowed fields: an origin, a direction and two counts. It
 * then asks FabricWorldProtection.mayCreatePortal whether all of them may be used, with the actor
 * taken from the current FabricMutationContext if any. A denial replaces the result with an empty
 * Optional, so the caller sees no shape. Only server levels are checked.
 */
package com.belrovo.fabric.mixin;

import com.belrovo.fabric.FabricMutationContext;
import com.belrovo.fabric.FabricWorldProtection;

import java.util.ArrayList;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.class_1936;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2424;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_2424.class)
abstract class PortalShapeMixin {
    /**
     * These fields are shadowed so the static injector can read them from the returned instance
     * after casting it to this mixin type.
     */
    @Shadow
    @Final
    private class_2338 field_11316;

    @Shadow
    @Final
    private class_2350 field_11314;

    @Shadow
    @Final
    private int field_11311;

    @Shadow
    @Final
    private int field_11312;

    /**
     * Injected at RETURN of a static method, so the check sees the final Optional and can override
     * it through cir.
     */
    @Inject(method = "method_30486", at = @At("RETURN"), cancellable = true)
    private static void griefPrevention$portal(class_1936 level, class_2338 pos,
                                                Predicate<class_2424> predicate,
                                                class_2350.class_2351 axis,
                                                CallbackInfoReturnable<Optional<class_2424>> cir) {
        // Non-server levels and empty results pass through untouched. The instanceof pattern tests
        // the level and binds it as the server level.
        if (!(level instanceof class_3218 server) || cir.getReturnValue().isEmpty()) {
            return;
        }
        // Casting the returned object through Object to this mixin class is what makes its
        // shadowed private fields reachable.
        PortalShapeMixin shape = (PortalShapeMixin) (Object) cir.getReturnValue().get();
        ArrayList<class_2338> blocks = new ArrayList<>();
        // Covers every cell by offsetting field_11316 along field_11314 by horizontal, then
        // applying method_10086 with vertical. For counts 2 and 3, this adds 2 × 3 = 6 positions.
        for (int horizontal = 0; horizontal < shape.field_11311; horizontal++) {
            for (int vertical = 0; vertical < shape.field_11312; vertical++) {
                blocks.add(shape.field_11316.method_10079(shape.field_11314, horizontal).method_10086(vertical));
            }
        }
        FabricMutationContext.Context context = FabricMutationContext.current();
        // The whole list is checked in one call, so any single denied position rejects the entire
        // shape.
        if (!FabricWorldProtection.mayCreatePortal(server, blocks, context == null ? null : context.actor())) {
            cir.setReturnValue(Optional.empty());
        }
    }
}
