package com.belrovo.fabric.mixin;

import net.minecraft.class_1258;
import net.minecraft.class_1263;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the two inventories that make up a compound container. */
@Mixin(class_1258.class)
public interface CompoundContainerAccessor {
    /**
     * The two halves are separate fields; first and second are not interchangeable.
     */
    @Accessor("field_5769")
    class_1263 griefPrevention$first();

    @Accessor("field_5771")
    class_1263 griefPrevention$second();
}
