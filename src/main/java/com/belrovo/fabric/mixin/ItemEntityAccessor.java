package com.belrovo.fabric.mixin;

import java.util.UUID;

import net.minecraft.class_1542;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read access to an item entity's target UUID.
 */
@Mixin(class_1542.class)
public interface ItemEntityAccessor
{

    /**
     * Only a getter is generated, so the target cannot be changed through this interface.
     */
    @Accessor("field_41893")
    UUID griefPrevention$getTarget();
}
