package com.belrovo.neoforge.mc26_1.mixin;

import net.minecraft.world.entity.player.Inventory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read-only access to the player inventory's selected hot-bar slot.
 */
@Mixin(Inventory.class)
public interface InventoryAccessor {

    /**
     * Returns the raw slot index as stored; no bounds check is done here.
     */
    @Accessor("selected")
    int griefPrevention$getSelected();
}
