/*
 * Casting a class_8113 instance to this interface gives direct calls to six of its methods. Each
 * generated invoker forwards its single argument to the named method and returns nothing.
 */
package com.belrovo.fabric.mixin;

import net.minecraft.class_4590;
import net.minecraft.class_8104;
import net.minecraft.class_8113;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes display entity property setters. */
@Mixin(class_8113.class)
public interface DisplayAccessor {
    /**
     * Each invoker name must match a method on the target class; a name that matches nothing fails
     * when the mixin is applied.
     */
    @Invoker("method_48849")
    void griefPrevention$setTransformation(class_4590 transformation);

    @Invoker("method_48846")
    void griefPrevention$setBrightnessOverride(class_8104 brightness);

    @Invoker("method_48861")
    void griefPrevention$setViewRange(float viewRange);

    @Invoker("method_48862")
    void griefPrevention$setShadowRadius(float shadowRadius);

    @Invoker("method_48872")
    void griefPrevention$setShadowStrength(float shadowStrength);

    @Invoker("method_48858")
    void griefPrevention$setGlowColorOverride(int glowColorOverride);
}
