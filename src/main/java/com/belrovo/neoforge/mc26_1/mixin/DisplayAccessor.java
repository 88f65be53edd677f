package com.belrovo.neoforge.mc26_1.mixin;

import com.mojang.math.Transformation;

import net.minecraft.util.Brightness;
import net.minecraft.world.entity.Display;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Public invokers exposing the non-public setters on {@link Display} so
 * freshly-constructed Display instances can be populated from outside the
 * class.
 */
@Mixin(Display.class)
public interface DisplayAccessor {

    /**
     * Each invoker forwards to the same-named Display method; callers cast a Display instance to
     * DisplayAccessor to reach them.
     */
    @Invoker("setTransformation")
    void griefPrevention$setTransformation(Transformation transformation);

    @Invoker("setBrightnessOverride")
    void griefPrevention$setBrightnessOverride(Brightness brightness);

    /**
     * Float values are passed through as given; no range checks happen here.
     */
    @Invoker("setViewRange")
    void griefPrevention$setViewRange(float viewRange);

    @Invoker("setShadowRadius")
    void griefPrevention$setShadowRadius(float shadowRadius);

    @Invoker("setShadowStrength")
    void griefPrevention$setShadowStrength(float shadowStrength);

    @Invoker("setGlowColorOverride")
    void griefPrevention$setGlowColorOverride(int glowColorOverride);
}
