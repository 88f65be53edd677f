/*
 * Exposes the item entity's target UUID field through griefPrevention$getTarget, for reading from
 * an ItemEntity cast to this interface.
 */
package com.belrovo.neoforge.mc1_21_11.mixin;

import java.util.UUID;

import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ItemEntity.class)
public interface ItemEntityAccessor
{
    @Accessor("target")
    UUID griefPrevention$getTarget();
}
