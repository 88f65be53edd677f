package com.belrovo.fabric.mc26_1.mixin;

import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Public access to the two halves of a large chest-like container.
 */
@Mixin(CompoundContainer.class)
public interface CompoundContainerAccessor {

    /**
     * Reads the two halves through the fields' Minecraft names, container1 first and container2
     * second.
     */
    @Accessor("container1")
    Container griefPrevention$first();

    @Accessor("container2")
    Container griefPrevention$second();
}
