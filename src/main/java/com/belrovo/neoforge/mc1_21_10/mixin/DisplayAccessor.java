/*
 * Exposes six display-entity setters as invokers, so code outside Display can set its
 * transformation, brightness override, view range, shadow radius and strength, and glow color.
 */
package com.belrovo.neoforge.mc1_21_10.mixin;

import com.mojang.math.Transformation;

import net.minecraft.util.Brightness;
import net.minecraft.world.entity.Display;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Display.class)
public interface DisplayAccessor {

    @Invoker("setTransformation")
    void griefPrevention$setTransformation(Transformation value);

    /**
     * A Brightness value holds a block light level and a sky light level.
     */
    @Invoker("setBrightnessOverride")
    void griefPrevention$setBrightnessOverride(Brightness value);

    @Invoker("setViewRange")
    void griefPrevention$setViewRange(float value);

    @Invoker("setShadowRadius")
    void griefPrevention$setShadowRadius(float value);

    @Invoker("setShadowStrength")
    void griefPrevention$setShadowStrength(float value);

    /**
     * The glow color override is passed as a single int color value.
     */
    @Invoker("setGlowColorOverride")
    void griefPrevention$setGlowColorOverride(int value);
}
