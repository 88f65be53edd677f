/*
 * Gives read access to the two inner containers of a CompoundContainer, container1 as
 * griefPrevention$first and container2 as griefPrevention$second, for code that casts the compound
 * to this interface.
 */
package com.belrovo.neoforge.mc1_21_11.mixin;

import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(CompoundContainer.class)
public interface CompoundContainerAccessor
{
    @Accessor("container1")
    Container griefPrevention$first();

    @Accessor("container2")
    Container griefPrevention$second();
}
