/*
 * Lets code outside Display call its protected setters for transformation, brightness, view range,
 * shadow and glow color by casting a display entity to this interface; Mixin generates each method
 * as a direct call to the named target method.
 */
package com.belrovo.fabric.mc26_1.mixin;

import com.mojang.math.Transformation;

import net.minecraft.util.Brightness;
import net.minecraft.world.entity.Display;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Public access to a display entity's protected configuration methods.
 */
@Mixin(Display.class)
public interface DisplayAccessor {

    @Invoker("setTransformation")
    void griefPrevention$setTransformation(Transformation transformation);

    @Invoker("setBrightnessOverride")
    void griefPrevention$setBrightnessOverride(Brightness brightness);

    /**
     * The float is forwarded unchanged, with no range checking here.
     */
    @Invoker("setViewRange")
    void griefPrevention$setViewRange(float range);

    @Invoker("setShadowRadius")
    void griefPrevention$setShadowRadius(float radius);

    @Invoker("setShadowStrength")
    void griefPrevention$setShadowStrength(float strength);

    @Invoker("setGlowColorOverride")
    void griefPrevention$setGlowColorOverride(int color);
}
