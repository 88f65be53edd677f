package com.belrovo.fabric.mc26_1.mixin;

import net.minecraft.world.entity.player.Inventory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Public access to the player's selected hotbar slot.
 */
@Mixin(Inventory.class)
public interface InventoryAccessor {

    /**
     * Reads the selected hotbar index straight from the inventory field.
     */
    @Accessor("selected")
    int griefPrevention$getSelected();
}
