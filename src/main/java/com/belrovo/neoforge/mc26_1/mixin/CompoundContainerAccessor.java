package com.belrovo.neoforge.mc26_1.mixin;

import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read-only access to the two sub-containers backing a {@link CompoundContainer}
 * (a double chest, or another container composed of two halves).
 */
@Mixin(CompoundContainer.class)
public interface CompoundContainerAccessor {

    /**
     * Accessor names must match the target's field names exactly, or the mixin fails to apply at
     * load.
     */
    @Accessor("container1")
    Container griefPrevention$first();

    @Accessor("container2")
    Container griefPrevention$second();
}
