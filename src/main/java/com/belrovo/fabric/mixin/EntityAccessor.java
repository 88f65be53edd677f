/*
 * Casting any class_1297 to this interface returns its field_6002 through a generated getter.
 */
package com.belrovo.fabric.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the entity's level field. */
@Mixin(class_1297.class)
public interface EntityAccessor {
    @Accessor("field_6002")
    class_1937 griefPrevention$getLevel();
}
