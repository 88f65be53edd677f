/*
 * Exposes Display's setters for transformation, brightness override, view range, shadow radius,
 * shadow strength and glow colour through Mixin invokers, so code that casts a display entity to
 * this interface can configure it directly.
 */
package com.belrovo.neoforge.mc1_21_11.mixin;

import com.mojang.math.Transformation;

import net.minecraft.util.Brightness;
import net.minecraft.world.entity.Display;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Display.class)
public interface DisplayAccessor
{
    @Invoker("setTransformation")
    void griefPrevention$setTransformation(Transformation transformation);

    @Invoker("setBrightnessOverride")
    void griefPrevention$setBrightnessOverride(Brightness brightness);

    /**
     * Each invoker forwards straight to the named Display method; the griefPrevention$ prefix
     * keeps these names apart from the target class's own members.
     */
    @Invoker("setViewRange")
    void griefPrevention$setViewRange(float distance);

    @Invoker("setShadowRadius")
    void griefPrevention$setShadowRadius(float radius);

    @Invoker("setShadowStrength")
    void griefPrevention$setShadowStrength(float strength);

    @Invoker("setGlowColorOverride")
    void griefPrevention$setGlowColorOverride(int color);
}
