package com.belrovo.fabric.mixin;

import net.minecraft.class_1661;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read access to the inventory's selected slot.
 */
@Mixin(class_1661.class)
public interface InventoryAccessor
{

    /**
     * Only a getter is generated, so the selected slot cannot be changed through this interface.
     */
    @Accessor("field_7545")
    int griefPrevention$getSelected();
}
