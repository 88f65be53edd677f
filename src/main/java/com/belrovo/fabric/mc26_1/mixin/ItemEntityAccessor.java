package com.belrovo.fabric.mc26_1.mixin;

import java.util.UUID;

import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Public access to an item entity's target UUID.
 */
@Mixin(ItemEntity.class)
public interface ItemEntityAccessor {

    /**
     * Reads the target field exactly as stored, with no getter in between.
     */
    @Accessor("target")
    UUID griefPrevention$getTarget();
}
