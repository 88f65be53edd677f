/*
 * Reads the private target UUID field of a dropped item entity through an accessor.
 */
package com.belrovo.neoforge.mc1_21_10.mixin;

import java.util.UUID;

import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ItemEntity.class)
public interface ItemEntityAccessor {

    @Accessor("target")
    UUID griefPrevention$getTarget();
}
