package com.belrovo.neoforge.mc26_1.mixin;

import java.util.UUID;

import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the item entity's private target UUID without adding public API to
 * the entity.
 */
@Mixin(ItemEntity.class)
public interface ItemEntityAccessor {

    /**
     * The accessor name must match ItemEntity's target field, or the mixin fails to apply.
     */
    @Accessor("target")
    UUID griefPrevention$getTarget();
}
