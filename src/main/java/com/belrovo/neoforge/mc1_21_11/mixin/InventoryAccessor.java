/*
 * Exposes the inventory's selected slot field as an int for code that casts an Inventory to this
 * interface.
 */
package com.belrovo.neoforge.mc1_21_11.mixin;

import net.minecraft.world.entity.player.Inventory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Inventory.class)
public interface InventoryAccessor
{
    @Accessor("selected")
    int griefPrevention$getSelected();
}
